// Plain stand-in for the Themer host app's widget interface, written from this project's callers.
package com.mycolorscreen.themer.d;

import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

/** Keeps the last RemoteViews handed over for each widget id. */
public class a {

	private static final a INSTANCE = new a();

	private final Map<Integer, RemoteViews> views = new HashMap<>();

	public static a a() {
		return INSTANCE;
	}

	public synchronized void a(int widgetId, RemoteViews views) {
		this.views.put(widgetId, views);
	}
}
