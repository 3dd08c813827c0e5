/*
 * Declares the app's custom permission name as a string constant for code to reference.
 */
package com.ralravik.xyzplayer;

public final class Manifest {
  public static final class permission {
    public final static java.lang.String C2D_MESSAGE = "com.ralravik.xyzplayer.permission.C2D_MESSAGE";
  }
}
