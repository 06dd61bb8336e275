// Plain stand-in for the HockeyApp crash reporting SDK, written from this project's callers.
package net.hockeyapp.android;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.UUID;

/** Writes crash reports to the pending folder of b_2. */
public class h {

	/**
	 * Saves the stack trace of throwable, with the listener's description and user id when there
	 * is a listener. Does nothing while b_2 knows no files folder.
	 */
	public static void a(Throwable throwable, g listener) {
		File dir = b_2.crashesDir();
		if (dir == null) {
			return;
		}
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + "-" + UUID.randomUUID() + ".txt");
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			throwable.printStackTrace(out);
			if (listener != null) {
				out.println("Description: " + listener.d());
				out.println("User: " + listener.e());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
