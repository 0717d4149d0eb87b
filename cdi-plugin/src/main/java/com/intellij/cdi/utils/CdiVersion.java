package com.intellij.cdi.utils;

/**
 * CDI specification versions, told apart by the API classes a module sees (see {@link CdiCommonUtils#isCdiInstalled}).
 */
public enum CdiVersion {
  /**
   * Listed oldest to newest, so ordinal order matches version order.
   */
  CDI_1_0,
  CDI_1_1,
  CDI_2_0,
  CDI_3_0,
  CDI_4_0,
  CDI_4_1
}
