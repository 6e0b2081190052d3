package com.velderia.text;

import com.velderia.util.LineCallback;

public class ZeroWidthSpacer {

    private static final char ZERO_WIDTH_SPACE = '\u200b';

    // appends a zero-width space (a line break opportunity) after every character
    public static String insertZeroWidthSpaces(String input) {

        // Each character is at least one char and gains one more, so the output never exceeds
        // twice the input length.
        final StringBuilder str = new StringBuilder(input.length() * 2);
        TextSegmenter.forEachCharacter(input, new LineCallback() {

            @Override
            public void onLine(String character) {
                str.append(character).append(ZERO_WIDTH_SPACE);
            }
        });
        return str.toString();
    }
}
