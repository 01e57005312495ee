/*
 * Holds the integer colour resource ids that the store screens pass to getColor.
 */
package app.store;

/**
 * Integer colour resource ids passed to getColor. Each value must equal the id the colour was
 * built with, because lookup is by value. Values stay within 0x7F06xxxx.
 */
public final class ColorIds {
  public static final int primary_text = 0x7F060050;
}
