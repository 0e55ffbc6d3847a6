/*
 * Exposes the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.fendavan.pwevent;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.fendavan.ffn.permission.C2D_MESSAGE";
  }
}
