/*
 * Subclass of g created by CrashHelper.createListener. a, f and g return true, d returns the log
 * header and recent logcat text built in one buffer, and e returns the device's ANDROID_ID secure
 * setting.
 */
package org.qualevik.zwlib;

import android.content.Context;
import android.provider.Settings;

import net.hockeyapp.android.g;

final class CrashListener extends g {
	final Context context;
	
	CrashListener(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean a() {
		return true;
	}
	
	@Override
	public String d() {
		StringBuffer result = new StringBuffer();
		CrashHelper.appendLogHeader(context, result);
		CrashHelper.appendLogcat(context, result);
		return result.toString();
	}
	
	@Override
	public String e() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	@Override
	public boolean g() {
		return true;
	}
	
	@Override
	public boolean f() {
		return true;
	}
}
