/*
 * Stores the chosen font size as a FontStyle name under one key of the "FontSizePreference" file,
 * defaulting to Medium, and maps it to and from the list positions 0, 1 and 2.
 */
package com.brinevik;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

  private static final String PREFS_NAME = "FontSizePreference"; 
  private static final String FONT_STYLE = "FONT_STYLE";

  private final Context context;

  public Preferences(Context context) {
    this.context = context;
  }

  protected SharedPreferences open() {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  protected SharedPreferences.Editor edit() {
    return open().edit();
  }

  public FontStyle getFontStyle() {
    // valueOf throws if the stored string names no FontStyle constant.
    return FontStyle.valueOf(open().getString(FONT_STYLE, FontStyle.Medium.name()));
  }

  /**
   * Gives the position in a list of sizes: Small is 0, Large is 2, and Medium or any other stored
   * name is 1.
   */
  public int getFontInt() {
    String font = open().getString(FONT_STYLE, FontStyle.Medium.name());
    int result = 1;
    if(font.equals(FontStyle.Large.name()))
        result = 2;
    else if(font.equals(FontStyle.Small.name()))
        result = 0;
    return result;
  }

  public void setFontStyle(FontStyle style) {
    edit().putString(FONT_STYLE, style.name()).commit();
  }

  /**
   * The inverse of getFontInt; a position outside 0 to 2 stores Medium, the same default as a
   * missing key.
   */
  public void setFontStyle(int which) {
    switch(which){
        case 0:
            edit().putString(FONT_STYLE, FontStyle.Small.name()).commit();
            break;
        case 1:
            edit().putString(FONT_STYLE, FontStyle.Medium.name()).commit();
            break;
        case 2:
            edit().putString(FONT_STYLE, FontStyle.Large.name()).commit();
            break;
        default:
            edit().putString(FONT_STYLE, FontStyle.Medium.name()).commit();
    }
  }
}
