package org.qualevik.zwlib.widget;

import android.net.TrafficStats;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.util.StreamUtils;

public class TrafficStatsManager {
	private long lastTotalRxBytes = 0;
	private long lastTotalTxBytes = 0;
	private long lastMobileRxBytes = 0;
	private long lastMobileTxBytes = 0;
	
	private WidgetRegistry store = null;
	private TreeMap<Integer, TrafficStatsEntry> entries = null;

	protected TrafficStatsManager(WidgetRegistry store) {
		this.store = store;
		entries = new TreeMap<Integer, TrafficStatsEntry>();
		try {
			JSONObject d = store.getStorage().load("trafficstats");
			if(d != null)
				loadFromJson(d);
			else
				snapshotCounters(); // no error, but need to initialize counters
		} catch (JSONException e) {
			Logger.error("TrafficStatsManager", "Unserializing: " + e.getMessage());
		}
	}

	public void update() {
		int dayKey = dayKey(Calendar.getInstance());
		if(entries != null) {
			synchronized(entries)
			{
				if(!entries.containsKey(dayKey)) {
					entries.put(dayKey, new TrafficStatsEntry(this, dayKey));
					if(entries.size() > 31) { // limit to 31 days
						Map.Entry<Integer, TrafficStatsEntry> first = entries.pollFirstEntry();
						if(first != null && first.getKey() != null && Logger.DEBUG) Logger.debug("TrafficStatsManager", "Removed: " + first.getKey());
					}
				}
				
				long newTotalRxBytes = TrafficStats.getTotalRxBytes();
				long newTotalTxBytes = TrafficStats.getTotalTxBytes();
				long newMobileRxBytes = TrafficStats.getMobileRxBytes();
				long newMobileTxBytes = TrafficStats.getMobileTxBytes();
				
				// Reset detection (value less than old means counters started from 0 again)
				if(newTotalRxBytes < lastTotalRxBytes || newTotalTxBytes < lastTotalTxBytes) {
					if(Logger.DEBUG) Logger.verbose("TrafficStatsManager", "Network stats have been reset");
					lastTotalRxBytes = 0;
					lastTotalTxBytes = 0;
					lastMobileRxBytes = 0;
					lastMobileTxBytes = 0;
				}

				TrafficStatsEntry entry = entries.get(dayKey);
				if(entry != null) {
					entry.addBytes(
							newTotalRxBytes - lastTotalRxBytes,
							newTotalTxBytes - lastTotalTxBytes,
							newMobileRxBytes - lastMobileRxBytes,
							newMobileTxBytes - lastMobileTxBytes);
					snapshotCounters();
					try {
						JSONObject data = toJson();
						store.getStorage().save("trafficstats", data);
					} catch (JSONException e) {
						Logger.error("TrafficStatsManager", "Serialize error: " + e.getMessage());
					}
					if(Logger.DEBUG) Logger.verbose("TrafficStatsManager", "Update: " + toString());
				}
			}
		}
	}
	
	@Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        
        String sep = System.getProperty("line.separator");
                
        res.append(" {" + sep);
        	res.append("TOTALS");
        	res.append("  totRx/Tx: " + lastTotalRxBytes/1024/1024 + "MB/" + lastTotalTxBytes/1024/1024 + "MB");
        	res.append(",  mobRx/Tx: " + lastMobileRxBytes/1024/1024 + "MB/" + lastMobileTxBytes/1024/1024 + "MB" + sep);
        
        	for(int key : entries.keySet()) {
        		TrafficStatsEntry e = entries.get(key);
        		res.append("    " + e.toString() + sep);
        	}
        	
        res.append("}");
        return super.toString() + res.toString();
    }
	
	/**
	 * Sums the bytes of the given type over the last days, today included.
	 * 
	 * @param type
	 * @param dayLimit number of days to sum, 1: today only
	 */
	public long getTotalBytes(int type, int dayLimit) {
		long result = 0;

		Calendar day = Calendar.getInstance();
		
		for(int i = 0; i < dayLimit; i++) {
			int d = dayKey(day);
			if(entries.containsKey(d)) {
				result += entries.get(d).getBytes(type);
			}
			day.add(Calendar.DAY_OF_YEAR, -1);
		}
		return result;
	}
	
	private void snapshotCounters() {
        lastTotalRxBytes = TrafficStats.getTotalRxBytes();
        lastTotalTxBytes = TrafficStats.getTotalTxBytes();
        lastMobileRxBytes = TrafficStats.getMobileRxBytes();
        lastMobileTxBytes = TrafficStats.getMobileTxBytes();
	}
	
	private int dayKey(Calendar c) {
		return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	}
	
	private JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("lastTotalRxBytes", lastTotalRxBytes);
		result.put("lastTotalTxBytes", lastTotalTxBytes);
		result.put("lastMobileRxBytes", lastMobileRxBytes);
		result.put("lastMobileTxBytes", lastMobileTxBytes);
		
		JSONObject e = new JSONObject();
		for(int key : entries.keySet()) {
			e.put(key + "", entries.get(key).toJson());
		}
		result.put("entries", e);
		
		return result;
	}

	private void loadFromJson(JSONObject d) throws JSONException {
		lastTotalRxBytes = d.optLong("lastTotalRxBytes");
		lastTotalTxBytes = d.optLong("lastTotalTxBytes");
		lastMobileRxBytes = d.optLong("lastMobileRxBytes");
		lastMobileTxBytes = d.optLong("lastMobileTxBytes");
		
		JSONObject entries = d.optJSONObject("entries");
		if(entries != null) {
			for(Iterator<String> i = entries.keys(); i.hasNext();) {
				String s = i.next();
				int day = StreamUtils.parseInt(s, 0);
				if(day != 0) {
					TrafficStatsEntry entry = new TrafficStatsEntry(this, day);
					entry.loadFromJson(entries.getJSONObject(day + ""));
					this.entries.put(day, entry);
				}
			}
		}
	}
}
