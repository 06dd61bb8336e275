// Plain stand-in for the HockeyApp crash reporting SDK, written from this project's callers.
package net.hockeyapp.android;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Crash manager. Reports are text files in getFilesDir()/crashes until they are "sent", which
 * moves them to crashes/sent; nothing goes over the network.
 */
public class b_2 {

	static volatile File filesDir;

	/**
	 * Remembers the files folder and installs an uncaught-exception handler that saves a report
	 * through h, then hands the exception to the handler that was there before.
	 */
	public static void a(Context context, String appIdentifier, final g listener) {
		// appIdentifier is ignored here, while the HockeyApp crash manager uses it to identify the
		// app when it uploads reports.
		filesDir = context.getFilesDir();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				h.a(throwable, listener);
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}

	/** Number of pending reports; 0 when there are none. */
	public static int a(WeakReference<Context> weakContext) {
		File[] files = pending(weakContext);
		return files == null ? 0 : files.length;
	}

	/** Moves every pending report to crashes/sent. */
	public static void a(WeakReference<Context> weakContext, g listener) {
		File[] files = pending(weakContext);
		if (files == null) {
			return;
		}
		File sent = new File(crashesDir(), "sent");
		sent.mkdirs();
		for (File file : files) {
			file.renameTo(new File(sent, file.getName()));
		}
	}

	/** Folder that holds pending reports, or null while no files folder is known. */
	static File crashesDir() {
		File dir = filesDir;
		return dir == null ? null : new File(dir, "crashes");
	}

	private static File[] pending(WeakReference<Context> weakContext) {
		Context context = weakContext.get();
		if (context != null) {
			filesDir = context.getFilesDir();
		}
		File dir = crashesDir();
		return dir == null ? null : dir.listFiles(File::isFile);
	}
}
