package com.velderia.interceptor.crypto;

/**
 * Stands in for the decoder of the app's hidden strings. It decodes nothing, on purpose: no hidden
 * text is ever turned back into plain text here. decrypt returns null, so the purchase signature
 * check never has a key and never passes.
 */
public final class StringCipher {

    private StringCipher() {
    }

    /**
     * Always returns null, whatever the input.
     */
    public static String decrypt(String encoded) {
        return null;
    }
}
