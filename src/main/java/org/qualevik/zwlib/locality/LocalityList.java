package org.qualevik.zwlib.locality;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.TimeZone;

/**
 * The automatic locality, restored from the "locality" value it saves, and the saved localities,
 * kept one serialized locality a line under "localities".
 */
public class LocalityList {
	private final SharedPreferences prefs;
	private final AutomaticLocality current;

	public LocalityList(Context context, SharedPreferences prefs) {
		this.prefs = prefs;
		current = new AutomaticLocality(context, prefs.getString("locality",
				Locality.encodeLocation("", "", TimeZone.getDefault().getID(), 0, 0)));
	}

	public AutomaticLocality getCurrent() {
		return current;
	}

	public LinkedList<Locality> getList() {
		LinkedList<Locality> list = new LinkedList<Locality>();
		for (String line : prefs.getString("localities", "").split("\n")) {
			if (line.length() > 0) {
				list.add(new Locality(line));
			}
		}
		return list;
	}
}
