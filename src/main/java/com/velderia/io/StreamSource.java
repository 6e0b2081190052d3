/*
 * Declares a factory that opens an input stream of type T on demand, reporting an unopenable file
 * through FileNotFoundException.
 */
package com.velderia.io;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface StreamSource<T extends InputStream> {
    public T open() throws FileNotFoundException;
}
