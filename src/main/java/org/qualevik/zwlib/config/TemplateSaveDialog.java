/*
 * Shows a name field and two checkboxes, and on save writes the configured widget's template file
 * through TemplateManager, then exports it if that box is checked. The static save() can also be
 * called directly with another storage folder; it needs an activity that is a MainConfiguration to
 * get the widget id. Write and JSON errors are reported through MainApplication, and the dialog is
 * dismissed either way.
 */
package org.qualevik.zwlib.config;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.LayoutIds;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.MainConfiguration;
import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.templates.Template;
import org.qualevik.zwlib.templates.TemplateFileFilter;
import org.qualevik.zwlib.templates.TemplateManager;
import org.qualevik.zwlib.widget.WidgetRegistry;

/**
 * Saves the widget's template under a name into the Templates folder, with its resources when
 * asked, and also as an apk.zip when "export as apk" is checked.
 */
public class TemplateSaveDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(StringRes.template_save_title);
        final View view = inflater.inflate(LayoutIds.dialog_template_save, container, false);
        view.findViewById(IdRes.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ((EditText) view.findViewById(IdRes.name)).getText().toString();
                boolean includeResources = ((CheckBox) view.findViewById(IdRes.check_resources)).isChecked();
                boolean exportApk = ((CheckBox) view.findViewById(IdRes.check_apk)).isChecked();
                // Called from a click, so this runs on the main thread and the Handler that save
                // creates is tied to it.
                save(getActivity(), "Templates", name, includeResources, exportApk);
                dismiss();
            }
        });
        view.findViewById(IdRes.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Saves the configured widget's template as name.zw into that storage folder.
     */
    public static void save(Activity activity, String folder, String name, boolean includeResources, boolean exportApk) {
        // Bound to the calling thread's looper, and handed to exportTemplate and reportError so
        // they can post back to it.
        Handler handler = new Handler();
        Template template = WidgetRegistry.getInstance(activity).getTemplate(((MainConfiguration) activity).getWidgetId());
        // For example, the name "Clock" gives Clock plus TemplateFileFilter.EXTENSION in the
        // Templates storage folder. An existing file with that name is overwritten.
        File file = new File(MainApplication.getStorageDir(folder), name + TemplateFileFilter.EXTENSION);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A bitmap rendered now from the template is saved along with it.
            TemplateManager.saveTemplate(activity, template, template.renderBitmap(), includeResources, false, out);
            if (exportApk) {
                // Runs only after saveTemplate has returned, so the export is given the finished
                // file.
                TemplateManager.exportTemplate(handler, activity, template, file);
            }
        } catch (IOException e) {
            MainApplication.reportError(handler, activity, e);
        } catch (JSONException e) {
            MainApplication.reportError(handler, activity, e);
        } finally {
            // A save that fails part way leaves the stream open; a saved one is closed already
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
