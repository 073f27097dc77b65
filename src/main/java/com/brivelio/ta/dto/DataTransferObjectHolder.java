package com.brivelio.ta.dto;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Serializable wrapper around one DTO; the held value may be null and is returned as set.
 */
public class DataTransferObjectHolder implements Serializable {

  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DataTransferObjectHolder.class.getName()));

  private DataTransferObject value;

  /**
   * Constructs DTO holder for DTO's
   * 
   */
  public DataTransferObjectHolder() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> CTR DataTransferObjectHolder() ");
    }
  }

  /**
   * 
   * Constructs DTO holder for DTO's
   * 
   * @param dto
   *          - DataTransferObject
   */
  public DataTransferObjectHolder(DataTransferObject dto) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> CTR DataTransferObjectHolder(dto = " + dto + ") ");
    }

    // Keeps the given reference as is; changes to that DTO show through the holder.
    value = dto;
  }

  /**
   * @return DTO - Retrieves DTO held in the holder
   */
  public DataTransferObject getValue() {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< Return getValue() :" + value);
    }
    return value;
  }

  /**
   * 
   * @param value
   *          - DataTransferObject
   */
  public void setValue(DataTransferObject value) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> setValue(value = " + value + ")");
    }
    this.value = value;
  }
}
