/*
 * A single switch that stops the live preview when set to false and resumes it when set to true.
 */
package org.qualevik.zwlib.preview;

/**
 * An activity that shows a live preview, paused while another app or chooser has the screen.
 */
public interface PreviewHost {
	void setPreviewActive(boolean active);
}
