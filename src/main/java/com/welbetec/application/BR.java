package com.welbetec.application;

/**
 * A utility class used to access generated field names used for the data binding.
 */
public class BR {
  /**
   * Zero is the data binding id that means every bindable property.
   */
  public static final int _all = 0;
}
