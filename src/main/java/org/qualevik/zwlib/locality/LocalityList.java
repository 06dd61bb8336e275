/*
 * Wraps one SharedPreferences. The automatic locality is built once in the constructor, while the
 * saved localities are re-read from the "localities" string on every call. add and remove read the
 * lines, change them and commit the joined result, so getList order and remove indexes always
 * agree.
 */
package org.qualevik.zwlib.locality;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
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
		// With nothing stored yet, the automatic locality starts from two empty strings, the
		// device's default time zone id, and coordinates 0, 0.
		current = new AutomaticLocality(context, prefs.getString("locality",
				Locality.encodeLocation("", "", TimeZone.getDefault().getID(), 0, 0)));
	}

	public AutomaticLocality getCurrent() {
		return current;
	}

	public LinkedList<Locality> getList() {
		LinkedList<Locality> list = new LinkedList<Locality>();
		for (String line : lines()) {
			list.add(new Locality(line));
		}
		return list;
	}

	/**
	 * A found place in the device's time zone, named as the automatic locality names one, or null
	 * when the address has no city or no country.
	 */
	public static Locality fromAddress(Address address) {
		Locality locality = new Locality(Locality.encodeLocation("", "", TimeZone.getDefault().getID(), address.getLatitude(), address.getLongitude()));
		return AutomaticLocality.nameFromAddress(address, locality) ? locality : null;
	}

	public void add(Locality locality) {
		List<String> lines = lines();
		lines.add(locality.serialize());
		save(lines);
	}

	/**
	 * Removes the saved locality at that place in getList().
	 */
	public void remove(int index) {
		List<String> lines = lines();
		// Throws IndexOutOfBoundsException when index isn't below the number of saved lines.
		lines.remove(index);
		save(lines);
	}

	private List<String> lines() {
		List<String> lines = new ArrayList<String>();
		// Splitting "" yields one empty string, which is skipped, so a missing value gives an
		// empty list. Blank lines are skipped the same way.
		for (String line : prefs.getString("localities", "").split("\n")) {
			if (line.length() > 0) {
				lines.add(line);
			}
		}
		return lines;
	}

	private void save(List<String> lines) {
		prefs.edit().putString("localities", TextUtils.join("\n", lines)).commit();
	}
}
