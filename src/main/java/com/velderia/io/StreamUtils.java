/*
 * Reads all the text from a StreamSource, or opens a buffered reader on one. Reading goes from the
 * source through openStreamReader, which decodes with the given charset, into copy, which calls
 * copyChunk repeatedly to move one buffer of chars into a StringWriter until the reader reports
 * end of stream. The open helpers close the stream they have just opened if wrapping it throws an
 * unchecked exception or Error. When they succeed, the caller holds the returned reader and must
 * close it.
 */
package com.velderia.io;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class StreamUtils extends IoUtils {
    public static Writer copy(Reader reader, Writer writer, int bufferSize) throws IOException {
        // A bufferSize below 1, such as the -1 passed down by readString, falls back to 8192
        // chars. For example, 0 gives 8192 and 512 stays 512.
        return copy(reader, writer, CharBuffer.allocate(bufferSize < 1 ? 8192 : bufferSize));
    }

    public static Writer copy(Reader reader, Writer writer, CharBuffer buffer) throws IOException {
        while (0 < copyChunk(reader, writer, buffer));
        return writer;
    }

    public static String readString(StreamSource<?> source) throws IOException {
        return readString(source, Charset.defaultCharset());
    }

    public static String readString(StreamSource source, Charset encoding) throws IOException {
        return readString(source, encoding, -1);
    }

    public static String readString(StreamSource<?> source, Charset encoding, int bufferSize) throws IOException {
        InputStreamReader reader = openStreamReader(source, encoding);

        // Closing the reader also closes the source's stream, even when reading fails.
        // closeQuietly swallows close errors, so the read exception is the one that propagates.
        try {
            return readString(reader, bufferSize);
        } finally {
            closeQuietly(reader);
        }
    }

    public static String readString(Reader reader, int bufferSize) throws IOException {
        return copy(reader, new StringWriter(), bufferSize).toString();
    }

    private static int copyChunk(Reader reader, Writer writer, CharBuffer buffer) throws IOException {
        ((Buffer) buffer).clear();

        // Clearing first resets position to 0 and limit to capacity, so each read can fill the
        // whole buffer with fresh chars.
        int charsRead = reader.read(buffer);

        if (charsRead >= 1) {
            ((Buffer) buffer).flip();
            // After flip, toString covers only the chars just read. For example, 3 chars read into
            // an 8192-char buffer yield a 3-char string.
            writer.write(buffer.toString());
        }

        return charsRead;
    }

    public static BufferedReader openReader(StreamSource<?> source) throws FileNotFoundException {
        return openReader(source, Charset.defaultCharset());
    }

    public static BufferedReader openReader(StreamSource<?> source, Charset encoding, int bufferSize) throws FileNotFoundException {
        InputStreamReader in = openStreamReader(source, encoding);

        // If wrapping throws, the reader just opened is closed before the exception is rethrown,
        // so its stream does not leak.
        try {
            return wrapBuffered(in, bufferSize);
        } catch (RuntimeException e) {
            closeQuietly(in);
            throw e;
        } catch (Error e) {
            closeQuietly(in);
            throw e;
        }
    }

    private static BufferedReader wrapBuffered(Reader reader, int bufferSize) {
        // -1 selects BufferedReader's default size. Any other value is passed through, and
        // BufferedReader rejects 0 or other negatives with IllegalArgumentException.
        return bufferSize == -1 ? new BufferedReader(reader) : new BufferedReader(reader, bufferSize);
    }

    public static InputStreamReader openStreamReader(StreamSource<?> source, Charset encoding) throws FileNotFoundException {
        InputStream in = source.open();
        
        // The stream from source.open is closed if building the reader throws an unchecked
        // exception or Error, and the exception is then rethrown.
        try {
            return new InputStreamReader(in, encoding);
        } catch (RuntimeException e) {
            IoHelper.closeQuietly(in);
            throw e;
        } catch (Error e) {
            IoHelper.closeQuietly(in);
            throw e;
        }
    }

    public static BufferedReader openReader(StreamSource<?> source, Charset encoding) throws FileNotFoundException {
        return openReader(source, encoding, -1);
    }
}
