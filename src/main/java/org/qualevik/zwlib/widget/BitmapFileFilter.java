/*
 * Lets File.list or listFiles keep only PNG and JPEG names; the check ignores case, so "SKY.PNG"
 * passes.
 */
package org.qualevik.zwlib.widget;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Picture files, by their ending.
 */
class BitmapFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
	}
}
