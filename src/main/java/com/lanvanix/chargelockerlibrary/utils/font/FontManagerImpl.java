/*
 * Serves typefaces from one lazily created shared instance: applyTypeface resolves a typeface for
 * the layout's context, then walks the view tree setting it on each TextView. getTypeface and the
 * singleton getter are synchronized, so each style is created once even when calls come from
 * several threads.
 */
package com.lanvanix.chargelockerlibrary.utils.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared FontManager. Typefaces come from the system sans-serif family in the style the
 * font code names; they are made once per style and reused. Every language uses that family,
 * the system picks the glyphs for each script.
 */
public class FontManagerImpl implements FontManager {

    /** The language value meaning "whatever the device uses now". */
    private static final int LANGUAGE_CURRENT = -1;

    private static FontManagerImpl sInstance;

    /**
     * Keyed by the masked style, so it holds at most four entries (0 to 3).
     */
    private final Map<Integer, Typeface> mTypefaces = new HashMap<Integer, Typeface>();

    public static synchronized FontManager getFontManager() {
        if (sInstance == null) {
            sInstance = new FontManagerImpl();
        }
        return sInstance;
    }

    @Override
    public void applyTypeface(View layout, int fontCode, int language) {
        if (layout == null) {
            return;
        }
        Typeface typeface = getTypeface(layout.getContext(), fontCode, language);
        apply(layout, typeface);
    }

    @Override
    public void applyTypeface(View layout, int fontCode) {
        applyTypeface(layout, fontCode, LANGUAGE_CURRENT);
    }

    @Override
    public synchronized Typeface getTypeface(Context context, int fontCode, int language) {
        // Only the bold and italic bits survive: a fontCode of 7 becomes 3 (BOLD_ITALIC), and
        // context and language take no part in the lookup.
        int style = fontCode & (Typeface.BOLD | Typeface.ITALIC);
        Typeface typeface = mTypefaces.get(style);
        if (typeface == null) {
            typeface = Typeface.create(Typeface.SANS_SERIF, style);
            mTypefaces.put(style, typeface);
        }
        return typeface;
    }

    private static void apply(View view, Typeface typeface) {
        // Buttons and EditTexts are TextViews and get the typeface; other leaves are skipped, and
        // groups are walked depth first.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typeface);
            }
        }
    }
}
