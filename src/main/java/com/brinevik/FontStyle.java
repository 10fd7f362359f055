package com.brinevik;

/**
 * Text size themes for the post layouts, which read fontTitle, fontText and fontSmall from the
 * theme. Preferences stores the constant name.
 */
public enum FontStyle {
    Small(R.style.FontStyle_Small),
    Medium(R.style.FontStyle_Medium),
    Large(R.style.FontStyle_Large);

    private final int resId;

    FontStyle(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
