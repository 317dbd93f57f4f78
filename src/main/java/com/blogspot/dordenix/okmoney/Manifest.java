package com.blogspot.dordenix.okmoney;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom permission name, built from the application id.
   */
  public static final class permission {
    public static final String MODIFY_DATA="com.blogspot.dordenix.okmoney.MODIFY_DATA";
  }
}
