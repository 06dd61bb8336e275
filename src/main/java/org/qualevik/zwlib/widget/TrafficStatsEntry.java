package org.qualevik.zwlib.widget;

import org.json.JSONException;
import org.json.JSONObject;

class TrafficStatsEntry {
	final TrafficStatsManager owner;
	private int dayKey;
	private long totalRxBytes;
	private long totalTxBytes;
	private long mobileRxBytes;
	private long mobileTxBytes;
	
	public TrafficStatsEntry(final TrafficStatsManager owner, int dayKey) {
		this.owner = owner;
		this.dayKey = 0;
		totalRxBytes = 0;
		totalTxBytes = 0;
		mobileRxBytes = 0;
		mobileTxBytes = 0;
		this.dayKey = dayKey;
	}

	@Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append(dayKey);
		res.append(" totRx/Tx: " + totalRxBytes/1024/1024 + "MB/" + totalTxBytes/1024/1024 + "MB");
		res.append(",  mobRx/Tx: " + mobileRxBytes/1024/1024 + "MB/" + mobileTxBytes/1024/1024 + "MB");
        return res.toString();
    }
	
	/**
	 * Returns the byte count for the given traffic type, 0 for an unknown type.
	 * 
	 * @param type
	 */
	protected long getBytes(int type) {
		long result = 0;
		
		switch(type) {
		case 1:
			result = totalRxBytes;
			break;
		case 2:
			result = totalTxBytes;
			break;
		case 3:
			result = totalRxBytes + totalTxBytes;
			break;
		case 4:
			result = mobileRxBytes;
			break;
		case 5:
			result = mobileTxBytes;
			break;
		case 6:
			result = mobileRxBytes + mobileTxBytes;
			break;
		case 7:
			result = totalRxBytes - mobileRxBytes;
			break;
		case 8:
			result = totalTxBytes - mobileTxBytes;
			break;
		case 9:
			result = (totalRxBytes - mobileRxBytes) + (totalTxBytes - mobileTxBytes);
			break;
		}
		
		return result;
	}
	final void addBytes(long totalrx, long totaltx, long mobilerx, long mobiletx) {
		totalRxBytes += totalrx;
		totalTxBytes += totaltx;
		mobileRxBytes += mobilerx;
		mobileTxBytes += mobiletx;
	}
	
	final JSONObject toJson() throws JSONException {
		JSONObject j = new JSONObject();
		
		j.put("totalRxBytes", totalRxBytes);
		j.put("totalTxBytes", totalTxBytes);
		j.put("mobileRxBytes", mobileRxBytes);
		j.put("mobileTxBytes", mobileTxBytes);
		
		return j;
	}

	void loadFromJson(JSONObject d) {
		totalRxBytes = d.optLong("totalRxBytes");
		totalTxBytes = d.optLong("totalTxBytes");
		mobileRxBytes = d.optLong("mobileRxBytes");
		mobileTxBytes = d.optLong("mobileTxBytes");
	}

}
