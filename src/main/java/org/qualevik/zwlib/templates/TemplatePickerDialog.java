/*
 * A dialog fragment whose arguments choose one of two stages. Without a source it lists every
 * source from TemplateManager.listSources and passes the picked one to the activity's
 * showTemplate. With a source it lists that source's templates and loads the picked file. The
 * source is kept in the arguments as type and name and rebuilt as a PluginLoader in onCreateView,
 * so it survives recreation. The host activity must be a MainConfiguration.
 */
package org.qualevik.zwlib.templates;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.qualevik.zwlib.LayoutIds;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.MainConfiguration;
import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.widget.UpdateManager;
import org.qualevik.zwlib.widget.WidgetRegistry;

/**
 * Lists the template sources, or with a source given, that source's templates. Picking a template
 * loads it into the widget in place of what it held; a damaged file is reported and leaves the
 * widget as it was.
 */
public class TemplatePickerDialog extends DialogFragment {
	private int widgetId;
	private PluginLoader plugin;

	public static TemplatePickerDialog create(int widgetId, PluginLoader plugin) {
		TemplatePickerDialog dialog = new TemplatePickerDialog();
		Bundle args = new Bundle();
		args.putInt("widgetId", widgetId);
		// With no source arguments, the dialog shows the list of sources.
		if (plugin != null) {
			args.putInt("sourceType", plugin.getType());
			args.putString("sourceName", plugin.getName());
		}
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Activity activity = getActivity();
		widgetId = getArguments().getInt("widgetId");
		if (getArguments().containsKey("sourceType")) {
			plugin = new PluginLoader(activity, getArguments().getInt("sourceType"), getArguments().getString("sourceName"));
		}

		// The root of the layout must be a ListView.
		ListView list = (ListView) inflater.inflate(LayoutIds.dialog_template_picker, container, false);
		if (plugin == null) {
			getDialog().setTitle(StringRes.dialog_template_picker_title);
			// The array is captured as final, so each position maps to the same loader its title
			// came from.
			final PluginLoader[] sources = TemplateManager.listSources(activity, false);
			String[] titles = new String[sources.length];
			for (int i = 0; i < sources.length; i++) {
				titles[i] = sources[i].getTitle();
			}
			list.setAdapter(new ArrayAdapter<String>(activity, LayoutIds.dialog_template_picker_item, titles));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismiss();
					((MainConfiguration) activity).showTemplate(sources[position]);
				}
			});
		} else {
			getDialog().setTitle(plugin.getTitle());
			final String[] templates = plugin.listTemplates();
			list.setAdapter(new ArrayAdapter<String>(activity, LayoutIds.dialog_template_picker_item, templates));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismiss();
					// Runs on the UI thread, so reading, checking and importing the file all
					// happen there.
					loadTemplate(activity, templates[position]);
				}
			});
		}
		return list;
	}

	/**
	 * Reads the whole file and checks it before the widget is cleared, so that only a readable
	 * template replaces the widget's settings and modules.
	 */
	private void loadTemplate(Activity activity, String fileName) {
		// A handler on the calling thread, passed to the import and to error reporting.
		Handler handler = new Handler();
		Template template = WidgetRegistry.getInstance(activity).getTemplate(widgetId);
		try {
			InputStream is = plugin.openTemplate(fileName);
			if (is == null) {
				// A file the source cannot open is reported like any other read error.
				throw new FileNotFoundException(fileName);
			}
			byte[] data;
			try {
				data = readFully(is);
			} finally {
				// Closed whether or not the read fails.
				is.close();
			}
			// A failed check throws here, before clear, so the widget keeps its modules and
			// settings.
			checkTemplate(data);
			// No preview while the template loads: a module drawn before its resources are
			// unpacked would leave FileManager a miss for the rest of the process.
			((MainConfiguration) activity).setPreviewActive(false);
			template.clear();
			if (TemplateManager.importTemplate(handler, activity, template, new ByteArrayInputStream(data))) {
				// Marked as configured and updated only when the import reports success; otherwise
				// the widget stays cleared and counts as new.
				template.setConfigured();
				UpdateManager.updateWidget(activity, widgetId, true);
			}
			((MainConfiguration) activity).setPreviewActive(true);
		} catch (IOException e) {
			// Both kinds of failure are reported the same way, through the handler.
			MainApplication.reportError(handler, activity, e);
		} catch (JSONException e) {
			MainApplication.reportError(handler, activity, e);
		}
	}

	private static byte[] readFully(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// On a ZipInputStream, -1 marks the end of the current entry, so each call from
		// checkTemplate reads one entry.
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * Reads every entry of the zip and parses the JSON entries that the import reads; a template
	 * needs a preset.json.
	 */
	private static void checkTemplate(byte[] data) throws IOException, JSONException {
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data));
		boolean hasPreset = false;
		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null) {
			String name = ze.getName();
			// Every entry is read to its end even when it is not parsed, so a damaged or cut-off
			// entry fails here.
			byte[] content = readFully(zis);
			// Example: preset.json, module.3 and resources/resources.json are parsed, while
			// resources/icons.zip is only read.
			if ("preset.json".equals(name) || name.startsWith("module.") || (name.startsWith("resources") && name.endsWith("resources.json"))) {
				// The parsed object is discarded; only a JSONException from parsing matters.
				new JSONObject(new String(content, "UTF-8"));
			}
			hasPreset |= "preset.json".equals(name);
		}
		if (!hasPreset) {
			// Also thrown for an empty file, which yields no entries.
			throw new ZipException("Not a template: no preset.json");
		}
	}
}
