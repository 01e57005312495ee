/*
 * Holds the integer layout resource ids that the store screens inflate: one for the list header
 * and one for each app row.
 */
package app.store;

/**
 * Integer layout resource ids passed to inflate. Each value must equal the id the layout was built
 * with, because lookup is by value. Values rise with name order and stay within 0x7F0Cxxxx.
 */
public final class LayoutIds {
  public static final int storeheaderlayout = 0x7F0C0040;
  public static final int storerowlayout = 0x7F0C0041;
}
