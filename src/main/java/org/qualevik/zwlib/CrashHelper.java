/*
 * Static helpers that pass a context, an app identifier and new CrashListener instances to the
 * b_2, h and CrashSenderThread calls. They also build the extra text a listener reports: a header
 * naming the home launcher package, followed by recent logcat output. Each CrashListener calls
 * appendLogHeader and then appendLogcat on one shared StringBuffer.
 */
package org.qualevik.zwlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import net.hockeyapp.android.g;
import net.hockeyapp.android.h;

import org.qualevik.zwlib.util.Logger;

public class CrashHelper {
	
	/**
	 * Activates the crash manager
	 * @param context Activity context
	 * @param appIdentifier HockeyApp app identifier
	 */
	public static void setupCrashManager(Context context, String appIdentifier) {
		Logger.debug("CrashHelper", "Setting up crash manager");
		net.hockeyapp.android.b_2.a(context, appIdentifier, createListener(context));
	}
	
	/**
	 * Report exception to HockeyApp
	 * @param context Activity context
	 * @param exception Exception to send in the report
	 */
	public static void reportException(Context context, Throwable exception) {
		Logger.info("CrashHelper", "Exception: " + exception.getMessage());
		// The exception goes to h.a only when b_2.a returns 0 for this context; any other value
		// logs a line and drops it.
		if (net.hockeyapp.android.b_2.a(new WeakReference(context)) == 0) {
			h.a(exception, createListener(context));
		} else {
			if (Logger.DEBUG)Logger.verbose("CrashHelper", "Crash logs already in queue, skipping");
		}
	}
	
	/**
	 * Send all pending crashes to HockeyApp
	 * @param context Activity context
	 */
	public static void sendPendingCrashes(Context context) {
		new CrashSenderThread(context).start();
	}


	static g createListener(Context context) {
		return new CrashListener(context);
	}

	/**
	 * Appends to the caller's buffer and returns its whole contents, so any text already in log is
	 * part of the returned string.
	 */
	static String appendLogHeader(Context context, StringBuffer log) {
		String SEP = System.getProperty("line.separator");
		log.append("--------- beginning of additional info" + SEP);
		log.append("Launcher: " + getLauncherPackage(context) + SEP);
		return log.toString();
	}
	
	static String appendLogcat(Context context, StringBuffer log) {
		String SEP = System.getProperty("line.separator");
		// -d dumps the current log and exits instead of following it, -v time prefixes each line
		// with a timestamp, and -t 400 keeps only the most recent 400 lines.
		String cmd = "logcat -d -v time -t 400";
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader bufferedReader = new BufferedReader(
			        new InputStreamReader(process.getInputStream()));

			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
			    log.append(line);
			    log.append(System.getProperty("line.separator"));
			}
			bufferedReader.close();
		} catch (IOException e) {
		    // On an I/O failure the exception message stands in the buffer where log lines would
		    // be, and the trailing separator is still appended.
		    log.append(e.getMessage());
		}
		log.append(SEP);
		return log.toString();
	}
	
    private static String getLauncherPackage(Context context) {
		// Stays "Unknown" when no activity resolves for the home intent or any step throws,
		// because every exception here is swallowed.
		String launcherPackage = "Unknown";
		try {
    		Intent intent = new Intent(Intent.ACTION_MAIN);
    		intent.addCategory(Intent.CATEGORY_HOME);
    		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    		launcherPackage = resolveInfo.activityInfo.packageName;
    	} catch (Exception e) {
    	}
    	return launcherPackage;
	}
}
