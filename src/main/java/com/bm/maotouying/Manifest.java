/*
 * Holds the app's custom permission name as a string constant.
 */
package com.bm.maotouying;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.bm.maotouying.permission.JPUSH_MESSAGE";
  }
}
