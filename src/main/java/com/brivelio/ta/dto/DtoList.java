package com.brivelio.ta.dto;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Root DTO<BR/>
 * List of DataTransferObjects
 */
public final class DtoList extends ArrayList implements Serializable {

  private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DtoList.class.getName()));

  /**
   * Default constructor for DTO List of DTOs (super())
   * 
   */
  public DtoList() {

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<< CTR DtoList() called super CTR ");
    }
  }

  /**
   * Constructs an empty list with the specified initial capacity.
   * 
   * @param capacity
   *          - initial capacity
   * @exception java.lang.IllegalArgumentException
   *              - if the specified initial capacity is negative
   */
  public DtoList(int capacity) {
    // A negative capacity makes ArrayList throw IllegalArgumentException.
    super(capacity);

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(">> CTR DtoList(capacity = " + capacity + ") caled super CTR ");
    }
  }

  /**
   * 
   * @param dto
   *          - DataTransferObject
   * @return boolean - if the Data Transfer Object has successfully been appended to the DTO List
   */
  public boolean add(DataTransferObject dto) {
    // Overload for DTOs; a call with a value typed as Object goes to the inherited add instead and
    // is not logged.
    boolean retBool = super.add(dto);

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< Return add(dto = " + dto + ") :" + retBool);
    }

    return retBool;
  }

  /**
   * 
   * @param index
   *          - index to insert DTO at
   * @param dto
   *          - DataTransferObject
   */
  public void add(int index, DataTransferObject dto) {
    super.add(index, dto);

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">> add(index = " + index + ",dto = " + dto + ") caled super add(index,dto) ");
    }
  }

  /**
   * 
   * @param c
   *          - collection of data transfer objects
   * @return boolean - If all the Data Transfer Objects have successfully been added to the DTO List
   */
  @Override
  public boolean addAll(Collection c) {
    boolean retBool = super.addAll(c);

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<< Return addAll(collection =" + c + ") : " + retBool);
    }

    return retBool;
  }

  /**
   * 
   * @param index
   *          - index to insert the collections of DTOs at in DTO list
   * @param c
   *          - collection of data transfer objects
   * @return boolean-If all the Data Transfer Objects have successfully been inserted into the DTO List at the specified position
   */
  @Override
  public boolean addAll(int index, Collection c) {
    boolean retBool = super.addAll(index, c);

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<< Return addAll(index = " + index + ", collection =" + c + ") : " + retBool);
    }

    return retBool;
  }

  /**
   * 
   * @param index
   *          - index in DTO arraylist to retrieve Data Transfer Object from
   * @return DTO at index
   */
  public DataTransferObject getDtoAt(int index) {
    // The cast throws ClassCastException if a non-DTO entry was stored at this index; an
    // out-of-range index throws as in ArrayList.
    DataTransferObject obj = (DataTransferObject) super.get(index);

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<< Return getDtoAt(index = " + index + ") : " + obj);
    }

    return obj;
  }
}
