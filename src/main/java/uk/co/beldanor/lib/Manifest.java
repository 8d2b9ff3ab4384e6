/*
 * Holds a single permission-name string constant in a nested class.
 */
package uk.co.beldanor.lib;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.icabbi.i247radiocarsApp.permission.C2D_MESSAGE";
  }
}
