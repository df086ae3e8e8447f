/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.valsatra;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.valsatra.permission.MIPUSH_RECEIVE";
  }
}
