/*
 * Drives widget redraws and location refreshes from static queues guarded by lock. requestUpdate
 * and requestNetworkUpdate allow one unforced pass per clock minute, fill the queues, and then
 * either start this service or update on the caller's thread. onStartCommand starts at most one
 * worker thread, whose run drains the queues through performUpdates. Widget ids in
 * pendingWidgetIds are drained before QueuedUpdate targets. Each drained target is remembered in
 * networkUpdates, so a screen-off request with a network can replay the location refreshes.
 */
package org.qualevik.zwlib;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.qualevik.zwlib.locality.LocalityProvider;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.widget.UpdateManager;
import org.qualevik.zwlib.widget.WidgetRegistry;

public class UpdateService extends Service implements Runnable {

	/**
	 * Set only when a performUpdates pass ends without an exception. While it is 0, requestUpdate
	 * does not skip widgets even with the screen off.
	 */
	private static long lastUpdateTime = 0;

	/**
	 * Reset by every start command and read once, at the start of run.
	 */
	private boolean forceUpdate = false;
	private static Object lock = new Object();
	/**
	 * True from the moment onStartCommand spawns a worker until run finishes, so starts during a
	 * pass create no second thread.
	 */
	private static boolean isUpdating = false;
	private static Queue pendingWidgetIds = new LinkedList();
	private static LinkedList widgetIds = new LinkedList();
	private static Queue queuedUpdates = new LinkedList();
	/**
	 * Holds QueuedUpdate objects already drained by nextPending. Both request methods copy them
	 * back into queuedUpdates, and a full update clears it.
	 */
	private static Queue networkUpdates = new LinkedList();

	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no registered widget the service stops at once, except under MyColorScreen; the
		// queues are left as they are.
		if (widgetIds.size() == 0 && !MainApplication.isMyColorScreen()) {
			Logger.info("UpdateService", "Stopping, no widget.");
			stopSelf();
			return START_NOT_STICKY;
		}

		if (intent != null && "org.qualevik.zw.LOCATION".equals(intent.getAction())) {
			if(Logger.DEBUG)Logger.verbose("UpdateService", "LOCATION update received");
		}

		forceUpdate = false;
		if (intent != null) {
			forceUpdate = intent.getBooleanExtra("org.qualevik.zw.FORCE_UPDATE", false);
		}

		synchronized (lock) {
			if (!isUpdating) {
				isUpdating = true;
				new Thread(this).start();
			}
		}

		// Below API 17 the service is moved to the foreground with notification id 42; a failure
		// there is only logged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Notification notification = new Notification(0, null, System.currentTimeMillis());
				notification.flags |= Notification.FLAG_NO_CLEAR;
				startForeground(42, notification);
			} catch (Exception e) {
				if (Logger.DEBUG)Logger.debug("UpdateService", "On set notification: " + e.getMessage());
			}
		}

		return START_STICKY;
	}

    public static void requestUpdate(Context context, boolean forceUpdate) {
    	
    	PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
    	boolean updateOnScreenOff = WidgetRegistry.getInstance(context).getGlobalPreset().isUpdateAggressive();
    	boolean updateSuccess = true;
    	// Widgets are skipped only when the screen is off, a first update was done and screen-off updates are disabled
    	if (!pm.isScreenOn() && lastUpdateTime != 0 && !updateOnScreenOff) {
    		updateSuccess = false;
    	}

    	// Example: a last update at 10:05:10 and now 10:05:50 share minute 5 and are 40000 ms
    	// apart, so the request is dropped. At 10:06:05 the minute differs, so it proceeds; at
    	// 11:05:20 it proceeds because 60000 ms have passed. forceUpdate bypasses the check.
    	long now = System.currentTimeMillis();

    	// Skipped only within the same minute: the same minute field (0–59), less than a minute apart.
    	if (!forceUpdate && getMinuteOf(lastUpdateTime) == getMinuteOf(now) && now - lastUpdateTime < 60000) {
    		if (Logger.DEBUG)Logger.verbose("UpdateService", "Update not necessary");
    	} else {
    		if (forceUpdate && Logger.DEBUG)Logger.verbose("UpdateService", "Update has been forced");
    		Intent updateIntent = new Intent(context, UpdateService.class).putExtra("org.qualevik.zw.FORCE_UPDATE", forceUpdate);
    		// queuedUpdates is replaced by the remembered targets, so locations are refreshed. Ids
    		// already in pendingWidgetIds are not removed and are still redrawn by the pass.
    		if (!updateSuccess && hasNetwork(context)) {
    			// Case: screen is off, no update, but network is active
    			if (Logger.DEBUG)Logger.verbose("UpdateService", "Screen off but network on, skipping widgets only and queuing " + networkUpdates.size() + " network updates.");
    			synchronized (lock) {
    				queuedUpdates.clear();
    				queuedUpdates.addAll(networkUpdates);
    			}
    			try {
    				context.startService(updateIntent);
    			} catch (Exception e) {
    				Logger.info("UpdateService", "Unable to update all widgets due to exception");
    			}
    		} else if (updateSuccess) {
    			// Case: screen on, update valid
    			if (Logger.DEBUG)Logger.verbose("UpdateService", "Updating all widgets");
    			synchronized (lock) {
    				// A full update empties the replay list; performUpdates rebuilds it as it
    				// drains queuedUpdates.
    				networkUpdates.clear();
    			}
    			queueWidgets(UpdateService.getRegisteredWidgetIds(context));
    			try {
    				context.startService(updateIntent);
    			} catch (Exception e) {
    				Logger.info("UpdateService", "Unable to update all widgets due to exception");
    			}
    		} else {
    			// Case: screen is off, no update, and no network
    			if (Logger.DEBUG)Logger.verbose("UpdateService", "No screen, no network... no update");
    		}
    	}
    }	
	
    public static void requestNetworkUpdate(Context context, boolean forceUpdate) {
    	if (Logger.DEBUG)Logger.verbose("UpdateService", "updateAllNetwork");
    	long now = System.currentTimeMillis();

    	if (!forceUpdate && getMinuteOf(lastUpdateTime) == getMinuteOf(now) && now - lastUpdateTime < 60000) {
    		if (Logger.DEBUG)Logger.verbose("UpdateService", "Update not necessary");
    	} else {
    		if (forceUpdate && Logger.DEBUG)Logger.verbose("UpdateService", "Update has been forced");
    		// Unlike requestUpdate, this never starts the service. performUpdates runs on the
    		// calling thread, and isUpdating is not set.
    		if (hasNetwork(context)) {
    			// Case: network is active
    			if (Logger.DEBUG)Logger.verbose("UpdateService", "Screen off but network on, skipping widgets only and queuing " + networkUpdates.size() + " network updates.");
    			synchronized (lock) {
    				queuedUpdates.clear();
    				queuedUpdates.addAll(networkUpdates);
    			}
    			UpdateService.performUpdates(context, forceUpdate);
    		} else {
    			// Case: no network
    			if (Logger.DEBUG)Logger.verbose("UpdateService", "No screen, no network... no update");
    		}
    	}
    }
    
    /**
     * An id already present is ignored. Ids keep the order of their first registration, which
     * getRegisteredWidgetIds returns.
     */
    public static void registerWidget(int id) {
    	synchronized (lock) {
    		if (!widgetIds.contains(id)) {
    			if (Logger.DEBUG)Logger.debug("UpdateService", "Registering widget: " + id);
    			widgetIds.addLast(id);
    		}
		}
    }
    
    public static void unregisterWidget(int id) {
    	synchronized (lock) {
    		// indexOf finds the boxed id by value, and remove is then called with that position,
    		// so the int id is never taken as an index.
    		int index = widgetIds.indexOf(id);
    		if (index >= 0) {
    			widgetIds.remove(index);
    		}
		}
    }
    
    /**
     * Adds widgetId, without duplicates, to every queued entry whose target equals target; a new
     * QueuedUpdate is appended only when none matches. Example: queueing (A, 3) and then (A, 5)
     * leaves one entry for A with widgets [3, 5].
     */
    public static void queueUpdate(LocalityProvider target, int widgetId) {
    	synchronized (lock) {
	    	boolean found = false;
	    	for (Object o : queuedUpdates) {
	    		QueuedUpdate queuedUpdate = (QueuedUpdate) o;
	    		if (queuedUpdate.target.equals(target)) {
	    			if (!queuedUpdate.widgetIds.contains(widgetId)) {
	    				queuedUpdate.widgetIds.add(widgetId);
	    			}
	    			found = true;
	    		}
	    	}
	    	
	    	if (!found) {
	    		if (Logger.DEBUG)Logger.debug("UpdateService", "Queued update: " + target.toString());
	    		QueuedUpdate queuedUpdate = new QueuedUpdate(widgetId, target);
	    		queuedUpdates.add(queuedUpdate);
	    	}
    	}
    }
    
	private static void queueWidgets(int[] appWidgetIds) {
		synchronized (lock) {
			for (int id : appWidgetIds) {
				if (!pendingWidgetIds.contains(id)) {
					if (Logger.DEBUG)Logger.debug("UpdateService", "Queued widget: " + id);
	    			pendingWidgetIds.add(id);
	    		}
	    	}
		}
	}
	
	private static int getMinuteOf(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.MINUTE);
	}
	
	private static boolean hasPending() {
		synchronized (lock) {
			return !pendingWidgetIds.isEmpty() || !queuedUpdates.isEmpty();
		}
	}

	/**
	 * Widget ids come out before any QueuedUpdate. contains relies on QueuedUpdate's inherited
	 * identity equality, so an object replayed from networkUpdates is not recorded twice.
	 */
	private static Object nextPending() {
		synchronized (lock) {
			Object next = null;
			if (!pendingWidgetIds.isEmpty()) {
				next = pendingWidgetIds.poll();
			} else if (!queuedUpdates.isEmpty()) {
				next = queuedUpdates.poll();
				if (!networkUpdates.contains(next)) {
					networkUpdates.add(next);
				}
			}
			return next;
		}
	}

	/**
	 * Traffic data is updated after the queues are drained. Its exceptions are caught, so
	 * isUpdating is cleared either way.
	 */
	public void run() {
		long start = System.currentTimeMillis();
		if (Logger.DEBUG)Logger.verbose("UpdateService", ">>> Update started: " + pendingWidgetIds);
		UpdateService.performUpdates(this, forceUpdate);
		try {
			WidgetRegistry.getInstance(getApplicationContext()).getTrafficData().update();
		} catch (Exception e) {
			Logger.error("UpdateService", "Problem update traffic data: " + e.getMessage());
			e.printStackTrace();
		}
		synchronized (lock) {
			isUpdating = false;
		}
		int time = (int) (System.currentTimeMillis() - start);
		if (Logger.DEBUG)Logger.verbose("UpdateService", "<<< Update completed: " + time + "ms");
	}
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Loops until both queues are empty, so work queued during the pass is handled too. The
	 * targets list makes each target, compared by equals, refresh at most once per pass. Without a
	 * network, a QueuedUpdate is consumed but skipped. An exception ends the loop, leaves the rest
	 * queued and leaves lastUpdateTime unchanged.
	 */
	public static void performUpdates(Context context, boolean forceUpdate) {
		if (forceUpdate) {
			queueWidgets(UpdateService.getRegisteredWidgetIds(context));
		}

		List targets = new ArrayList();
		try {
			if (hasPending()) {
				// The locale is applied once, before the first redraw, and only when something is
				// pending.
				MainApplication.applyLocale(context);
			}
			while (hasPending()) {
				Object currentUpdate = nextPending();
				if (currentUpdate instanceof Integer) {
					UpdateManager.updateWidget(context, (Integer) currentUpdate, forceUpdate);
				}
				if (currentUpdate instanceof QueuedUpdate) {
					QueuedUpdate queuedUpdate = (QueuedUpdate) currentUpdate;

					if (hasNetwork(context)) {
						if (!targets.contains(queuedUpdate.target)) {
							targets.add(queuedUpdate.target);
							// Widgets are redrawn only when updateLocation returns true.
							if (queuedUpdate.target.updateLocation(forceUpdate)) {
								for (Object o : queuedUpdate.widgetIds) {
	    						    Integer widgetId = (Integer) o;
	    						    UpdateManager.updateWidget(context, widgetId, forceUpdate);
	    					    }
							}
						} else {
							if (Logger.DEBUG)Logger.verbose("UpdateService", "Not repeating cached update: " + currentUpdate);
						}
					} else {
						if (Logger.DEBUG)Logger.verbose("UpdateService", "No network, update skipped for: " + currentUpdate);
					}
				}
			}
			lastUpdateTime = System.currentTimeMillis();
		} catch (Exception e) {
			Logger.error("UpdateService", "Error while updating widget: " + e);
			e.printStackTrace();
		}
	}

	public static int[] getRegisteredWidgetIds(Context context) {
		int[] appWidgetIds = new int[widgetIds.size()];
		for (int i = 0; i < widgetIds.size(); i++) {
			appWidgetIds[i] = (Integer) widgetIds.get(i);
		}
		return appWidgetIds;
	}

	
    /**
     * Lists the ids of this app's own providers, or under MyColorScreen of the named provider
     * class. From API 16 a keyguard id is also put at the front, so it appears twice: home 7 and
     * then keyguard 9 give [9, 7, 9].
     */
    @SuppressLint("NewApi")
	public static int[] listWidgetIds(Context context) {
    	LinkedList all = new LinkedList();
    	if (context == null) {
    		Logger.error("UpdateService", "Context is NULL in listing provider widget ids!");
    		return new int[0];
    	}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		for (AppWidgetProviderInfo info : appWidgetManager.getInstalledProviders()) {
            if (info != null && info.provider != null &&
                ( ( !MainApplication.isMyColorScreen() && info.provider.getPackageName().equals(context.getPackageName())) ||
                  ( MainApplication.isMyColorScreen() && "org.qualevik.zwthemer.QualevikWidgetProvider".equalsIgnoreCase(info.provider.getClassName()) ) ) ) {
            	for (int widgetId : appWidgetManager.getAppWidgetIds(info.provider)) {
            		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                		int category = appWidgetManager.getAppWidgetOptions(widgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN);
                		if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD) {
                			all.addFirst(widgetId);
                		}
                	}
                	all.addLast(widgetId);
            	}
            }
		}
        int[] ids = new int[all.size()];
        for (int i=0; i<all.size(); i++) {
        	ids[i] = (Integer) all.get(i);
        }
        return ids;
    }
    
    /**
     * Returns false for a null context or a missing ConnectivityManager. Returns true when the
     * active network is connected, connecting or available, and also on NoSuchMethodError.
     */
    private static boolean hasNetwork(Context context) {
		if (context != null) {
			boolean hasNetworkConnection = false;
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				try {
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if (ni != null) {
						if (ni.isConnectedOrConnecting() || ni.isAvailable()) {
							hasNetworkConnection = true;
						}
					}
				} catch (NoSuchMethodError nsme) {
					hasNetworkConnection = true;
				}
			}
			return hasNetworkConnection;
		} else {
			return false;
		}
	}	    
}
