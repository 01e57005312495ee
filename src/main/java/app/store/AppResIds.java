/*
 * Holds two adjacent int constants, apps and appsdata, in a final class.
 */
package app.store;

public final class AppResIds {
  public static final int apps = 0x7F140000;
  public static final int appsdata = 0x7F140001;
}
