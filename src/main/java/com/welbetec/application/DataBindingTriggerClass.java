/*
 * An empty class with only a no-argument constructor, holding no state.
 */
package com.welbetec.application;

public class DataBindingTriggerClass {
  public DataBindingTriggerClass() {
  }
}
