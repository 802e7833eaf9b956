/*
 * Stores properties so each entry keyed through setP is written under its own comment line. The
 * store output lists those entries first in the order they were last set, then every other entry,
 * with escaping that Properties.load reverses. The comment map and the property table share the
 * object's lock.
 */
package com.lanvanix.alock.common.utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A Properties that remembers a comment per key and writes each entry under its comment, in the
 * order the entries were set. The file stays readable by a plain Properties.load.
 */
public class CommentProperties extends Properties {

    private final LinkedHashMap<String, String> mComments = new LinkedHashMap<String, String>();

    public synchronized void setP(String key, String value, String comment) {
        setProperty(key, value);
        // Removing first moves a re-set key to the end of the order; a plain put would keep its
        // old position.
        mComments.remove(key);
        mComments.put(key, comment);
    }

    @Override
    public void store(OutputStream out, String comments) throws IOException {
        // Latin-1, the encoding Properties.load(InputStream) reads.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "ISO-8859-1"));
        if (comments != null) {
            writeComment(writer, comments);
        }
        writeComment(writer, new Date().toString());
        // The same lock Properties' own synchronized methods use, so entries cannot change while
        // being written.
        synchronized (this) {
            // Entries set through setP come first, in their order, each under its comment.
            for (Map.Entry<String, String> entry : mComments.entrySet()) {
                String key = entry.getKey();
                String value = getProperty(key);
                // A key removed from the properties keeps its comment entry; it is skipped here.
                if (value == null) {
                    continue;
                }
                if (entry.getValue() != null && entry.getValue().length() > 0) {
                    writeComment(writer, entry.getValue());
                }
                writer.write(escape(key, true) + "=" + escape(value, false));
                writer.newLine();
            }
            // The remaining entries come out in hash table order.
            for (Map.Entry<Object, Object> entry : entrySet()) {
                String key = String.valueOf(entry.getKey());
                if (mComments.containsKey(key)) {
                    continue;
                }
                writer.write(escape(key, true) + "=" + escape(String.valueOf(entry.getValue()), false));
                writer.newLine();
            }
        }
        writer.flush();
    }

    private static void writeComment(BufferedWriter writer, String comment) throws IOException {
        // Each line gets its own '#'; a bare continuation line would otherwise be read back as an
        // entry.
        for (String line : comment.split("\r\n|\r|\n")) {
            writer.write("#" + escapeUnicode(line));
            writer.newLine();
        }
    }

    /**
     * The escaping Properties.load undoes: backslash, separators, comment marks, leading spaces
     * (and every space in keys), control characters, and non-Latin-1 text as \\uXXXX.
     */
    private static String escape(String text, boolean isKey) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case ' ':
                    // Load strips leading whitespace from values and a space ends a key, so key "a
                    // b" is written "a\ b".
                    if (i == 0 || isKey) {
                        sb.append('\\');
                    }
                    sb.append(' ');
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\\':
                case '=':
                case ':':
                case '#':
                case '!':
                    sb.append('\\').append(c);
                    break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    private static String escapeUnicode(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only characters above 0xff are escaped in comments; the rest fit in Latin-1.
            if (c > 0xff) {
                sb.append(String.format("\\u%04X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
