/*
 * Adapts a File to StreamSource by opening a new FileInputStream on each call, so every open
 * yields a separate stream that the caller must close.
 */
package com.velderia.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileInputSource implements StreamSource {
	private final File file;
	
	public FileInputSource(File file) {
		this.file = file;
	}
		
	/**
	 * Throws FileNotFoundException when the file is missing, is a directory or cannot be opened
	 * for reading.
	 */
	public FileInputStream openFileStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}

	@Override
	public InputStream open() throws FileNotFoundException {
		return openFileStream();
	}
	
}
