/*
 * Starts external processes and exposes their output as StreamSources for StreamUtils.
 * stdoutSource and stderrSource return the process's existing pipe on every open instead of a new
 * stream, so repeated opens share one pipe. startRedirected merges stderr into stdout, so
 * stdoutSource then yields both.
 */
package com.velderia.util;

import java.io.IOException;
import java.io.InputStream;

import com.velderia.io.StreamSource;

public class ProcessUtils {
	public static StreamSource<InputStream> stdoutSource(final Process process) {
		return new StreamSource<InputStream>() {
			@Override
			public InputStream open() {
				return process.getInputStream();
			}
		};
	}
	
	public static Process start(String ... cmd) throws IOException {
		// Each argument is one command word, passed without any shell parsing.
		return new ProcessBuilder(cmd).start();
	}

	public static StreamSource<InputStream> stderrSource(final Process process) {
		return new StreamSource<InputStream>() {
			@Override
			public InputStream open() {
				return process.getErrorStream();
			}
		};
	}
	
	public static Process startRedirected(String ... cmd) throws IOException {
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}
	
}
