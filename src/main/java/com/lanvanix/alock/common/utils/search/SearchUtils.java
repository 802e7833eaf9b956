/*
 * Ranks how well a search filter fits an app title using three tests tried in order; the first
 * test that passes sets the value. One shared instance is handed out by getInstance, and match
 * keeps no state between calls.
 */
package com.lanvanix.alock.common.utils.search;

import android.content.Context;

import java.util.Locale;

/**
 * Matches a search filter against an app title, ignoring case. The match value ranks how well
 * the title fits: 0 none, 1 the filter matches the initials of the title's words, 2 the title
 * contains the filter, 3 the title starts with it.
 */
public class SearchUtils {

    private static SearchUtils sInstance;

    public static synchronized SearchUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SearchUtils();
        }
        return sInstance;
    }

    public MatchResult match(Context context, String filter, String title) {
        MatchResult result = new MatchResult();
        if (filter == null || title == null) {
            return result;
        }
        // Only the filter is trimmed. Both the filter and the title are lower-cased with the
        // default locale.
        String f = filter.trim().toLowerCase(Locale.getDefault());
        String t = title.toLowerCase(Locale.getDefault());
        if (f.length() == 0) {
            return result;
        }
        if (t.startsWith(f)) {
            result.mMatchValue = 3;
        } else if (t.contains(f)) {
            result.mMatchValue = 2;
        } else if (getInitials(t).startsWith(f.replace(" ", ""))) {
            result.mMatchValue = 1;
        }
        return result;
    }

    private static String getInitials(String title) {
        StringBuilder sb = new StringBuilder();
        boolean wordStart = true;
        for (int i = 0; i < title.length(); i++) {
            char c = title.charAt(i);
            // Any character that is not a letter or digit starts a new word, so Photo-Editor 2
            // gives pe2.
            if (Character.isLetterOrDigit(c)) {
                if (wordStart) {
                    sb.append(c);
                }
                wordStart = false;
            } else {
                wordStart = true;
            }
        }
        return sb.toString();
    }

    public static class MatchResult {
        /** How well the title matches; above 0 means it matches. */
        public int mMatchValue;
    }
}
