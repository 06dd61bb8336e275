/*
 * Adds a view of type f to a FrameLayout, gives it an ad unit id and size e.a, and calls a on it
 * with the result of new d().a(). destroyAd later walks the same layout and calls a() on every f
 * child. Both methods return at once when MainApplication.isProVersion or isMyColorScreen is true.
 */
package org.qualevik.zwlib;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.d;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.f;

import org.qualevik.zwlib.util.Logger;

public class AdsHelper {
    protected static void showAd(Activity activity, View adLayout) {
        // When either flag is true nothing is added, and the layout keeps whatever visibility it
        // already had.
        if (MainApplication.isProVersion() || MainApplication.isMyColorScreen()){
            return;
        }
        try {
            Logger.info("AdsHelper", "Starting");
            f adView = new f(activity);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(e.a);

            // The layout is made visible before the view is added. adLayout must be a FrameLayout;
            // a failed cast goes to the catch, which only prints the trace.
            adLayout.setVisibility(View.VISIBLE);
            ((FrameLayout) adLayout).addView(adView);

            adView.a(new d().a());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected static void destroyAd(Activity activity, View adLayout) {
        FrameLayout layout = (FrameLayout) adLayout;
        if (MainApplication.isProVersion() || MainApplication.isMyColorScreen()){
            return;
        }

        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof f) {
                try {
                    f adView = (f) view;
                    adView.a();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
