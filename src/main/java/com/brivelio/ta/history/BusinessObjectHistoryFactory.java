package com.brivelio.ta.history;

/**
 * Creates a {@link BusinessObjectHistory} instance. 
 */
public class BusinessObjectHistoryFactory {
  /**
   * One shared instance, created when the class loads, is returned to every caller.
   */
  private static BusinessObjectHistoryImpl historyInstance = new BusinessObjectHistoryImpl();

  /**
   * Preventing the instantiation of this class
   */
  private BusinessObjectHistoryFactory() {
  }

  /**
   * Gets a {@link BusinessObjectHistory} instance. 
   * @return A {@link BusinessObjectHistory} instance
   */
  public static BusinessObjectHistory getInstance() {
    return historyInstance;
  }

}
