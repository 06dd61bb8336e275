/*
 * A file filter that accepts directories only, whatever their name.
 */
package org.qualevik.zwlib.templates;

import java.io.File;
import java.io.FileFilter;

/**
 * Folders, which may hold further templates.
 */
public class TemplateDirFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		return file.isDirectory();
	}
}
