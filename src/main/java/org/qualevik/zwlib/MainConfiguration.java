/*
 * Shows one widget's settings next to a live preview. onCreate takes the widget id from the
 * launching intent, reports it back as RESULT_OK at once, and places WidgetConfigurationFragment
 * in main_fragment. Child fragments and dialogs call back through openFragment, openModule,
 * showTemplate, showDialogFragment and refreshPreview, and each of these passes the widget id on.
 * Only a finishing onPause marks the template configured, registers the widget and redraws it.
 */
package org.qualevik.zwlib;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.ImageView;

import org.qualevik.zwlib.config.TemplateSaveDialog;
import org.qualevik.zwlib.config.WidgetConfigurationFragment;
import org.qualevik.zwlib.preview.PreviewHost;
import org.qualevik.zwlib.templates.Module;
import org.qualevik.zwlib.templates.PluginLoader;
import org.qualevik.zwlib.templates.Template;
import org.qualevik.zwlib.templates.TemplatePickerDialog;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.widget.UpdateManager;
import org.qualevik.zwlib.widget.WidgetRegistry;

/**
 * A widget's configuration: its settings pane and a preview of its template. Leaving it marks the
 * widget configured and redraws it.
 */
public class MainConfiguration extends Activity implements PreviewHost {
    private int widgetId;
    /**
     * Starts true; setPreviewActive lets fragments stop preview redraws, and onResume turns them
     * back on.
     */
    private boolean previewActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The result is set before anything else, so the home screen sees RESULT_OK for this
        // widget even if the user leaves at once; otherwise the new widget would be treated as
        // cancelled.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        setContentView(LayoutIds.config);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(IdRes.main_fragment, new WidgetConfigurationFragment()).commit();
        }
        AdsHelper.showAd(this, findViewById(IdRes.ads_banner));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPreviewActive(true);
    }

    @Override
    protected void onPause() {
        // isFinishing separates leaving from being covered by another activity, so the block runs
        // once, on the way out.
        if (isFinishing()) {
            // Marking the template configured comes first, so later taps on the redrawn widget
            // stop being sent back to this screen by ClickActivity.
            WidgetRegistry.getInstance(this).getTemplate(widgetId).setConfigured();
            UpdateService.registerWidget(widgetId);
            UpdateManager.updateWidget(this, widgetId, true);
            // Saving is pro-only, as the Save menu is.
            if (MainApplication.isProVersion()) {
                autoSave();
            }
        }
        super.onPause();
    }

    /**
     * Saves a saveable template into the AutoSave folder, named after the widget, when the global
     * setting asks for it.
     */
    public void autoSave() {
        WidgetRegistry registry = WidgetRegistry.getInstance(this);
        Template template = registry.getTemplate(widgetId);
        if (registry.getGlobalPreset().isAutosave() && template.isSaveable()) {
            TemplateSaveDialog.save(this, "AutoSave", template.getName(), true, false);
        }
    }

    @Override
    public void onBackPressed() {
        // A full-screen fragment opened through openFragment may have hidden the preview, so it is
        // shown again before that fragment is popped.
        findViewById(IdRes.preview).setVisibility(android.view.View.VISIBLE);
        // popBackStackImmediate returns false when no opened fragment is left. Only then does back
        // close the activity, which leads to the finishing path in onPause.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        AdsHelper.destroyAd(this, findViewById(IdRes.ads_banner));
        super.onDestroy();
    }

    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public void setPreviewActive(boolean active) {
        previewActive = active;
        // Turning the preview on redraws it at once; turning it off still calls refreshPreview,
        // which then does nothing.
        refreshPreview();
    }

    /**
     * Draws the widget's template into the preview while the preview is active.
     */
    public void refreshPreview() {
        if (previewActive) {
            ((ImageView) findViewById(IdRes.preview)).setImageBitmap(WidgetRegistry.getInstance(this).getTemplate(widgetId).renderBitmap());
        }
    }

    public static void removePreference(PreferenceFragment fragment, String category, String key) {
        PreferenceCategory preferenceCategory = (PreferenceCategory) fragment.findPreference(category);
        // A missing category or key is ignored, so removing a preference twice does no harm.
        if (preferenceCategory != null && preferenceCategory.findPreference(key) != null) {
            preferenceCategory.removePreference(preferenceCategory.findPreference(key));
        }
    }

    public void showDialogFragment(Class<? extends DialogFragment> dialogClass) {
        try {
            // The dialog class needs a public no-argument constructor, and its simple name becomes
            // the fragment tag; any failure is only logged.
            dialogClass.newInstance().show(getFragmentManager(), dialogClass.getSimpleName());
        } catch (Exception e) {
            Logger.error("MainConfiguration", "Unable to show: " + dialogClass);
        }
    }

    public void showTemplate(PluginLoader plugin) {
        TemplatePickerDialog.create(widgetId, plugin).show(getFragmentManager(), "templates");
    }

    /**
     * Replaces the settings pane with the fragment; back returns to the pane before.
     */
    public void openFragment(Class<?> fragmentClass, Module module, String key, boolean fullScreen, String backStackName, String title, Bundle extras) {
        try {
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            // Given extras are written into, not copied, so the caller's Bundle also ends up
            // holding widgetId, moduleId and key.
            Bundle args = extras != null ? extras : new Bundle();
            args.putInt("widgetId", widgetId);
            args.putString("moduleId", module != null ? module.getKey() : null);
            args.putString("key", key);
            fragment.setArguments(args);
            if (title != null) {
                setTitle(title);
            }
            findViewById(IdRes.preview).setVisibility(fullScreen ? android.view.View.GONE : android.view.View.VISIBLE);
            // Each call adds one back stack entry under backStackName, so each press of back
            // undoes one replace.
            getFragmentManager().beginTransaction().replace(IdRes.main_fragment, fragment).addToBackStack(backStackName).commit();
        } catch (Exception e) {
            Logger.error("MainConfiguration", "Unable to open: " + fragmentClass + ": " + e);
        }
    }

    public void openModule(Class<?> fragmentClass) {
        // For plain module screens: no module, key, title or extras, the preview stays visible,
        // and the class's simple name is the back stack name.
        openFragment(fragmentClass, null, null, false, fragmentClass.getSimpleName(), null, null);
    }
}
