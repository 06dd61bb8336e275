/*
 * Plain holder that ThemeLoader fills from preset.json; scale stays 1 unless set.
 */
package org.qualevik.zwlib.templates;

/**
 * The size a template was made for, and the scale to draw it at.
 */
public class ThemeInfo {
	public int width;
	public int height;
	public double scale = 1;
}
