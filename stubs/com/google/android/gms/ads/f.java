// Plain stand-in for the Google Play ads SDK, written from this project's callers.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** Ad view showing the text "Ad". It stays hidden until a(d) "loads" it; nothing is fetched. */
public class f extends TextView {

	private String adUnitId;
	private e adSize;

	public f(Context context) {
		super(context);
		setText("Ad");
		setVisibility(View.GONE);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(e adSize) {
		this.adSize = adSize;
	}

	/** Load: marks the ad loaded by showing the view. */
	public void a(d request) {
		setVisibility(View.VISIBLE);
	}

	/** Destroy: hides the view again. */
	public void a() {
		setVisibility(View.GONE);
	}
}
