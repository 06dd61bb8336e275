/*
 * Handles process-wide setup and shared helpers for the free edition. onCreate reads the global
 * preset from WidgetRegistry to set logging and crash reporting, runs UpgradeManager, registers
 * every known widget with UpdateService, and subscribes to time ticks and connectivity changes,
 * both of which ask UpdateService for an update. The edition switches all return false. The other
 * statics are helpers that screens call for the storage folder, version code, locale, help,
 * message and error dialogs.
 */
package org.qualevik.zwlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import org.qualevik.zwlib.config.HelpDialog;
import org.qualevik.zwlib.templates.GlobalPreset;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.widget.UpgradeManager;
import org.qualevik.zwlib.widget.WidgetRegistry;

/**
 * The free edition: no pro features, no free unlock, ads shown. Starts crash reporting, the
 * upgrade and the update receivers when the process starts.
 */
public class MainApplication extends Application {
    public static final String productFlavor = "google";
    public static final boolean isGalaxyS2 = "GT-I9100".equals(Build.MODEL);
    public static final boolean isGalaxyS4 = "GT-I9500".equals(Build.MODEL) || "GT-I9505".equals(Build.MODEL);
    static final String HOCKEYAPP_ID = "zwfree";

    /**
     * ACTION_TIME_TICK reaches only receivers registered at run time, so this receiver is
     * registered in onCreate and kept for the life of the Application object.
     */
    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes false, where WidgetProvider passes true after widgets are added or changed.
            UpdateService.requestUpdate(context, false);
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateService.requestNetworkUpdate(context, false);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        WidgetRegistry registry = WidgetRegistry.getInstance(this);
        GlobalPreset preset = registry.getGlobalPreset();
        // Logging is set first, so the upgrade and registration below already log according to the
        // preset.
        Logger.setEnabled(preset.isDebug());
        if (preset.getBoolean("pref_global_crashreport")) {
            CrashHelper.setupCrashManager(this, HOCKEYAPP_ID);
        }
        // Runs on every process start, before any widget is registered.
        UpgradeManager.upgrade(this, registry);
        // Each widget id UpdateService lists is registered again, the same call MainConfiguration
        // and WidgetProvider make for single ids.
        for (int widgetId : UpdateService.listWidgetIds(this)) {
            UpdateService.registerWidget(widgetId);
        }
        registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Every edition check below is fixed at false, so callers always take the free path; for
     * example, MainConfiguration never auto-saves.
     */
    public static boolean isProVersion() {
        return false;
    }

    public static boolean isFreeUnlocked() {
        return false;
    }

    public static boolean isMyColorScreen() {
        return false;
    }

    public static boolean isEmbeddedMode() {
        return false;
    }

    public static boolean isRestrictedEdition() {
        return false;
    }

    public static boolean hidesWeatherSettings() {
        return false;
    }

    /**
     * The app's folder on external storage, or its sub folder when a name is given; created when
     * missing.
     */
    public static File getStorageDir(String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), "ZW");
        if (folder != null) {
            dir = new File(dir, folder);
        }
        // mkdirs returns false both on failure and when the folder already exists, so the result
        // is ignored and the File is returned either way.
        dir.mkdirs();
        return dir;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Sets English on the context's resources when the global preset asks for it.
     */
    public static void applyLocale(Context context) {
        if (WidgetRegistry.getInstance(context).getGlobalPreset().isUseEnglishLocale()) {
            applyForcedLocale(context);
        }
    }

    /**
     * Sets the global preset's locale, English or the device's, on the context's resources.
     */
    public static void applyForcedLocale(Context context) {
        Locale locale = WidgetRegistry.getInstance(context).getGlobalPreset().getLocale();
        // A copy of the current configuration is changed, so only the locale differs from what the
        // resources already hold.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * The string names a page in the assets; its title is the dialog_help string.
     */
    public static void showHelpDialog(Activity activity, int helpUrl) {
        showHelpDialog(activity, helpUrl, null);
    }

    public static void showHelpDialog(Activity activity, int helpUrl, String title) {
        HelpDialog dialog = new HelpDialog();
        Bundle args = new Bundle();
        // The id is resolved here, so HelpDialog receives the asset page name and not the resource
        // id.
        args.putString("helpurl", activity.getString(helpUrl));
        args.putString("helptitle", title);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "help");
    }

    public static void showMessageDialog(Activity activity, int title, int message) {
        showDialog(activity, title, message);
    }

    public static void showDialog(Activity activity, int title, int message) {
        showDialog(activity, activity.getString(title), activity.getString(message));
    }

    public static void showDialog(Activity activity, String title, String message) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showGoProDialog(Activity activity) {
        showDialog(activity, StringRes.dialog_gopro_title, StringRes.dialog_gopro);
    }

    /**
     * Logs the error and, on the handler's thread, tells the user.
     */
    public static void reportError(Handler h, final Context context, final Exception e) {
        // The error is logged on the calling thread every time. The toast appears only when a
        // handler is given, and it is posted to run on that handler's thread.
        Logger.error("MainApplication", "Error: " + e);
        if (h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    // String.valueOf turns a null message into the text "null", so the format
                    // argument is never null.
                    Toast.makeText(context, context.getString(StringRes.text_error, String.valueOf(e.getMessage())), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
