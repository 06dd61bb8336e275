/*
 * Ties the lifetime of a ZipFile to a stream opened from one of its entries.
 */
package org.qualevik.zwlib;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * A stream opened by FileManager; closing it also closes the zip file it was read from.
 */
public class ResourceStream extends FilterInputStream {
	/**
	 * Null for streams not read from a zip; close then closes only the wrapped stream.
	 */
	private final ZipFile zipFile;

	public ResourceStream(InputStream in) {
		this(in, null);
	}

	public ResourceStream(InputStream in, ZipFile zipFile) {
		super(in);
		this.zipFile = zipFile;
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			if (zipFile != null) {
				zipFile.close();
			}
		}
	}
}
