/*
 * Splits a string into user-perceived characters with BreakIterator and passes each, in order, to
 * the callback's onLine; an empty string yields no calls.
 */
package com.velderia.text;

import com.velderia.util.LineCallback;

import java.text.BreakIterator;

public class TextSegmenter {

    public static void forEachCharacter(String input, LineCallback callback) {

        BreakIterator boundary = BreakIterator.getCharacterInstance();
        boundary.setText(input);
        int start = boundary.first();
        int end = boundary.next();

        while (end != BreakIterator.DONE) {

            callback.onLine(input.substring(start, end));
            start = end;
            end = boundary.next();
        }
    }
}
