/*
 * Matches template files by a .zw suffix in any letter case, for listings by File and by name
 * alike.
 */
package org.qualevik.zwlib.templates;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Template files: the zips that TemplateManager.saveTemplate writes, named *.zw.
 */
public class TemplateFileFilter implements FileFilter, FilenameFilter {
	public static final String EXTENSION = ".zw";

	@Override
	public boolean accept(File file) {
		// A folder named like a template is rejected here even though the name check alone would
		// accept it; a file "Clock.ZW" passes both checks.
		return file.isFile() && accept(file.getParentFile(), file.getName());
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(EXTENSION);
	}
}
