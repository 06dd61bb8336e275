/*
 * Calls b_2.a on its own thread with a weak reference to the context and a new CrashListener.
 */
package org.qualevik.zwlib;

import android.content.Context;

import java.lang.ref.WeakReference;

final class CrashSenderThread extends Thread {
	final Context context;

	CrashSenderThread(Context context) {
		this.context = context;
	}

	public void run() {
		net.hockeyapp.android.b_2.a(new WeakReference(context), CrashHelper.createListener(context));
	}
}
