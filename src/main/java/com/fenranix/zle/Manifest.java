/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.fenranix.zle;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.fenranix.zle.permission.C2D_MESSAGE";
  }
}
