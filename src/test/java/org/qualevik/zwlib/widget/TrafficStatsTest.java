/*
 * Checks the traffic accounting kept by TrafficStatsManager. Robolectric's shadow counters play
 * the device totals, and readings are taken through the registry, the service or update(). A
 * second manager built on the same registry must then see what the first one saved. Saved data
 * lives in the registry storage under "trafficstats" as an "entries" object whose keys are
 * year*1000 plus day of year.
 */
package org.qualevik.zwlib.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.TestWidgets;
import org.qualevik.zwlib.UpdateService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class TrafficStatsTest {
    /**
     * Sets what android.net.TrafficStats reports under Robolectric, in the order total received,
     * total sent, mobile received, mobile sent.
     */
    private static void counters(int totalRx, int totalTx, int mobileRx, int mobileTx) {
        ShadowTrafficStats.setTotalRxBytes(totalRx);
        ShadowTrafficStats.setTotalTxBytes(totalTx);
        ShadowTrafficStats.setMobileRxBytes(mobileRx);
        ShadowTrafficStats.setMobileTxBytes(mobileTx);
    }

    @Test
    public void serviceRunCountsTrafficAndKeepsItAcrossARestart() throws Exception {
        TestWidgets.reset();
        Context context = RuntimeEnvironment.getApplication();
        WidgetRegistry registry = WidgetRegistry.getInstance(context);
        counters(1000, 500, 100, 50);
        // Takes the baseline reading. The next counters are higher by 2000, 1000, 300 and 100
        // bytes, and the assertions expect sums of these rises rather than the raw counters, e.g.
        // 2000 from getTotalBytes(1, 1).
        registry.getTrafficData();
        counters(3000, 1500, 400, 150);
        // run() is called directly on the created service, so the reading it takes is finished
        // before the assertions.
        Robolectric.buildService(UpdateService.class).create().get().run();

        // A fresh manager on the same registry can only know the service run through what was
        // saved; this is the restart in the test name.
        TrafficStatsManager restarted = new TrafficStatsManager(registry);
        assertEquals(2000, restarted.getTotalBytes(1, 1));
        assertEquals(3000, restarted.getTotalBytes(3, 31));
        assertEquals(300, restarted.getTotalBytes(4, 1));
        assertEquals(2600, restarted.getTotalBytes(9, 1));

        // These counters are below the last reading, as after a reboot. The expected 2010 means
        // the new 10 bytes are added to the stored 2000 instead of giving a negative difference.
        counters(10, 10, 0, 0);
        restarted.update();
        assertEquals(2010, new TrafficStatsManager(registry).getTotalBytes(1, 1));
    }

    @Test
    public void sumsReachBackIntoLastYear() throws Exception {
        WidgetRegistry registry = WidgetRegistry.getInstance(RuntimeEnvironment.getApplication());
        Calendar lastDay = Calendar.getInstance();
        int days = lastDay.get(Calendar.DAY_OF_YEAR);
        // Going back by today's day of year lands on the last day of last year, e.g. day 10 minus
        // 10 days gives 31 December. A span of days + 1 then reaches from today back to that day.
        lastDay.add(Calendar.DAY_OF_YEAR, -days);
        String key = Integer.toString(lastDay.get(Calendar.YEAR) * 1000 + lastDay.get(Calendar.DAY_OF_YEAR));
        JSONObject entries = new JSONObject().put(key, new JSONObject().put("totalRxBytes", 5));
        registry.getStorage().save("trafficstats", new JSONObject().put("entries", entries));
        assertEquals(5, new TrafficStatsManager(registry).getTotalBytes(1, days + 1));
    }

    @Test
    public void onlyTheLast31DaysAreKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WidgetRegistry registry = WidgetRegistry.getInstance(context);
        JSONObject entries = new JSONObject();
        // Fills the first 31 days of the year 2000 in the year*1000 + day key form. After update
        // the count must still be 31 and the oldest key must be gone, so update is expected to add
        // an entry of its own and drop the oldest.
        for (int day = 2000001; day <= 2000031; day++) {
            entries.put(Integer.toString(day), new JSONObject().put("totalRxBytes", 1));
        }
        registry.getStorage().save("trafficstats", new JSONObject().put("entries", entries));
        TrafficStatsManager stats = new TrafficStatsManager(registry);
        stats.update();
        JSONObject saved = registry.getStorage().load("trafficstats").getJSONObject("entries");
        assertEquals(31, saved.length());
        assertEquals(false, saved.has("2000001"));
    }
}
