/*
 * Holds the integer style resource id used as the theme of the store's app-list dialog.
 */
package app.store;

/**
 * Integer style resource ids used as dialog themes. Each value must equal the id the style was
 * built with, because lookup is by value. Values stay within 0x7F12xxxx.
 */
public final class StyleIds {
  public static final int AppThemeDialogListApps = 0x7F120008;
}
