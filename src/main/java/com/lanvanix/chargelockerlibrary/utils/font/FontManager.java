/*
 * Declares how screens get typefaces: look one up by style and language, or push one down a view
 * tree, with a shorthand that uses the device's current language.
 */
package com.lanvanix.chargelockerlibrary.utils.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

/**
 * Applies the app's typefaces to views. A font code is a Typeface style (Typeface.NORMAL,
 * BOLD, ITALIC, BOLD_ITALIC); the language picks the family for that script.
 */
public interface FontManager {

    /** Sets the typeface on every TextView in the layout (the layout itself included). */
    void applyTypeface(View layout, int fontCode, int language);

    /** Same, for the current language. */
    void applyTypeface(View layout, int fontCode);

    Typeface getTypeface(Context context, int fontCode, int language);
}
