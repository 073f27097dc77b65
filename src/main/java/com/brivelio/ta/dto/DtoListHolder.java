package com.brivelio.ta.dto;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Serializable wrapper around one DtoList; the held list may be null and is handed out as the same
 * reference.
 */
public class DtoListHolder implements Serializable {

  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DtoListHolder.class.getName()));

  private DtoList value;

  public DtoListHolder() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> CTR DtoListHolder() ");
    }
  }

  /**
   * Constructs a DtoListHolder with the specified initial value.
   * 
   * @param dto
   *          - Data Transfer Object list to be instantiated with the holder
   */
  public DtoListHolder(DtoList dto) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> CTR DtoListHolder(dto = " + dto + ") ");
    }

    // Keeps the given list reference, so later changes to that list are seen through the holder.
    this.value = dto;
  }

  /**
   * 
   * @return dtoList - DtoList
   */
  public DtoList getValue() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< Return getValue() :" + value);
    }

    return value;
  }

  /**
   * 
   * @param value
   *          - Data Transfer Object list to be held by the holder
   */
  public void setValue(DtoList value) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> setValue(value = " + value + ")");
    }

    this.value = value;
  }



}
