/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.ralriro.ralriro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.ralriro.ralriro.permission.C2D_MESSAGE";
  }
}
