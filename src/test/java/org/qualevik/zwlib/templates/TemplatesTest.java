/*
 * Covers saving, loading, exporting and auto-saving widget templates through the configuration
 * activity for widget 41. The helpers open the template picker from the menu and pick a source and
 * then a file. They also build zip archives in memory and add text modules straight to the
 * template. idle runs pending fragment transactions and then drains the main looper, and every UI
 * step is followed by it, because pickers, dialogs and loads arrive through those queues. A .zw
 * template is a zip of preset.json, one module.*.json per module, and a resources folder whose
 * resources.json maps each entry to the path it was saved from.
 */
package org.qualevik.zwlib.templates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualevik.zwlib.IdRes;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.MainConfiguration;
import org.qualevik.zwlib.StringRes;
import org.qualevik.zwlib.TestWidgets;
import org.qualevik.zwlib.config.ModuleListFragment;
import org.qualevik.zwlib.config.TemplateSaveDialog;
import org.qualevik.zwlib.config.WidgetConfigurationFragment;
import org.qualevik.zwlib.render.Iconset;
import org.qualevik.zwlib.widget.WidgetRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
    private ActivityController<MainConfiguration> controller;
    private MainConfiguration config;
    private File templates;

    @Before
    public void setUp() throws Exception {
        TestWidgets.reset();
        // The widget must be registered before the activity reads its id from the intent.
        TestWidgets.add(41);
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 41);
        controller = Robolectric.buildActivity(MainConfiguration.class, intent).setup();
        config = controller.get();
        idle();
        templates = MainApplication.getStorageDir("Templates");
    }

    private void idle() {
        config.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Template template() {
        return WidgetRegistry.getInstance(config).getTemplate(41);
    }

    private ListView picker() {
        // The picker is the fragment tagged "templates", and its view is a ListView of names.
        return (ListView) config.getFragmentManager().findFragmentByTag("templates").getView();
    }

    private List<String> items() {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < picker().getCount(); i++) {
            items.add((String) picker().getItemAtPosition(i));
        }
        return items;
    }

    private void pick(String item) {
        int position = items().indexOf(item);
        // Checked first so that a missing item fails with the list in the message instead of an
        // out-of-range click.
        assertTrue(item + " in " + items(), position >= 0);
        picker().performItemClick(null, position, position);
        idle();
    }

    /** Opens the picker as the menu does, then picks the source and the template in it. */
    private void load(String source, String fileName) {
        // The first list shows sources; picking one replaces it with that source's files.
        shadowOf(config).clickMenuItem(IdRes.menu_load);
        idle();
        pick(source);
        pick(fileName);
    }

    /**
     * Arguments come in name, content pairs, so an odd count throws on the last name. ISO-8859-1
     * maps each char to one byte, so a nested zip passed as a string keeps its bytes.
     */
    public static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndContents.length; i += 2) {
            zos.putNextEntry(new ZipEntry(namesAndContents[i]));
            zos.write(namesAndContents[i + 1].getBytes("ISO-8859-1"));
            zos.closeEntry();
        }
        zos.close();
        return bytes.toByteArray();
    }

    public static void write(File file, byte[] content) throws Exception {
        // Creates the storage folder, which may not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }

    private Module addText(String text, int x) {
        Module module = new Module(template(), "m" + text);
        // The preferences are committed before addModule, so the template sees a complete text
        // module.
        module.getPreferences().edit().putString("module_type", "text").putString("module_text", text)
                .putInt("module_x", x).putInt("module_color", 0xff00ff00).commit();
        template().addModule(module);
        return module;
    }

    private List<String> moduleTexts() {
        List<String> texts = new ArrayList<String>();
        for (Module module : template().getModules()) {
            texts.add(module.getPreferences().getString("module_text", null));
        }
        return texts;
    }

    @Test
    public void pickerLoadsAssetAndStorageTemplatesWithTheirResources() throws Exception {
        // stray.png and late.png are not in resources.json, and "resources/" is a bare folder
        // entry.
        write(new File(templates, "Mine.zw"), zip(
                "preset.json", "{\"pref_widget_name\": \"Mine\", \"preset_quality\": 80}",
                "module.a.json", "{\"module_type\": \"text\", \"module_text\": \"one\", \"module_font\": \"/old/Fonts/Clock.ttf\"}",
                "module.b.json", "{\"module_type\": \"text\", \"module_text\": \"two\", \"module_iconset\": \"set.zip\"}",
                "resources/", "",
                "resources/Clock.ttf", "font",
                "resources/set.zip", "icons",
                "resources/stray.png", "not in the index",
                "resources/resources.json", "{\"resources/Clock.ttf\": \"/old/Fonts/Clock.ttf\", \"resources/set.zip\": \"/old/IconSets/set.zip\"}",
                "resources/late.png", "not in the index either"));
        // An existing module that every load below must replace.
        addText("old", 0);

        shadowOf(config).clickMenuItem(IdRes.menu_load);
        idle();
        assertTrue(items().containsAll(Arrays.asList(config.getString(StringRes.template_source_app), "Templates", "AutoSave")));
        pick(config.getString(StringRes.template_source_app));
        pick("Sample.zw");
        // The app's sample template replaces the "old" module.
        assertEquals(Arrays.asList("Qualevik Widget"), moduleTexts());
        assertTrue(template().isConfigured());

        load("Templates", "Mine.zw");
        assertEquals(Arrays.asList("one", "two"), moduleTexts());
        assertEquals("Mine", template().getName());
        assertEquals(80, template().getInt("preset_quality"));
        assertTrue(template().isConfigured());
        // Resources are unpacked into the Fonts and IconSets folders under their file names.
        assertEquals("font", new String(java.nio.file.Files.readAllBytes(new File(MainApplication.getStorageDir("Fonts"), "Clock.ttf").toPath())));
        assertEquals("icons", new String(java.nio.file.Files.readAllBytes(new File(MainApplication.getStorageDir("IconSets"), "set.zip").toPath())));
    }

    private void save(String name, boolean exportApk) {
        config.showDialogFragment(TemplateSaveDialog.class);
        idle();
        DialogFragment dialog = (DialogFragment) config.getFragmentManager().findFragmentByTag("TemplateSaveDialog");
        ((EditText) dialog.getView().findViewById(IdRes.name)).setText(name);
        ((CheckBox) dialog.getView().findViewById(IdRes.check_apk)).setChecked(exportApk);
        dialog.getView().findViewById(IdRes.btn_save).performClick();
        idle();
    }

    private static Map<String, ?> settings(Template template) {
        Map<String, ?> settings = new HashMap<String, Object>(template.getPreferences().getAll());
        // Settings are compared without the module list and widget size keys.
        settings.keySet().removeAll(Arrays.asList("preset_modulelist", "preset_widgetwidth", "preset_widgetheight"));
        return settings;
    }

    @Test
    public void savedTemplateLoadsBackWithTheSameSettingsAndModules() throws Exception {
        template().getPreferences().edit().putInt("preset_quality", 70).putString("pref_widget_style", "dark")
                .putBoolean("pref_widget_flag", true).commit();
        template().setConfigured();
        addText("first", 5);
        addText("second", 50);
        Map<String, ?> settings = settings(template());
        List<Map<String, ?>> modules = new ArrayList<Map<String, ?>>();
        for (Module module : template().getModules()) {
            modules.add(module.getPreferences().getAll());
        }

        save("Saved", false);
        assertTrue(new File(templates, "Saved.zw").isFile());
        assertFalse(new File(templates, "Saved.zwapk.zip").exists());
        // The template is emptied and given a different module, so only the load can bring the
        // saved ones back.
        template().clear();
        addText("other", 0);

        load("Templates", "Saved.zw");
        assertEquals(settings, settings(template()));
        assertEquals(2, template().getModuleCount());
        for (int i = 0; i < modules.size(); i++) {
            // Modules must come back in their saved order with identical preferences.
            assertEquals(modules.get(i), template().getModule(i).getPreferences().getAll());
        }
    }

    @Test
    public void exportWritesTheTemplateAndItsResourcesAsAssets() throws Exception {
        File font = new File(MainApplication.getStorageDir("Fonts"), "Thin.ttf");
        write(font, "font".getBytes());
        write(new File(MainApplication.getStorageDir("IconSets"), "weather.zip"), zip("sun.png", "sun", "rain.png", "rain"));
        Module module = addText("12:00", 0);
        module.getPreferences().edit().putString("module_font", font.getAbsolutePath()).putString("module_iconset", "weather.zip").commit();

        save("Exp", true);
        ZipFile apk = new ZipFile(new File(templates, "Exp.zwapk.zip"));
        List<String> names = new ArrayList<String>();
        for (ZipEntry entry : java.util.Collections.list(apk.entries())) {
            names.add(entry.getName());
        }
        // The template and font are stored with a .jet suffix, while the iconset zip is unpacked
        // into a folder named after it without the .zip.
        assertEquals(Arrays.asList("assets/templates/Exp.zw.jet", "assets/fonts/Thin.ttf.jet",
                "assets/iconsets/weather/sun.png", "assets/iconsets/weather/rain.png"), names);
        ZipFile saved = new ZipFile(new File(templates, "Exp.zw"));
        // The template inside the export is byte for byte the saved .zw.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(templates, "Exp.zw").toPath()),
                apk.getInputStream(apk.getEntry("assets/templates/Exp.zw.jet")).readAllBytes());
        assertTrue(saved.getEntry("resources/Thin.ttf") != null && saved.getEntry("resources/weather.zip") != null);
        apk.close();
        saved.close();
    }

    @Test
    public void loadedTemplateFindsTheIconsetItShipsAtOnce() throws Exception {
        // The shipped iconset is itself a zip, passed as an ISO-8859-1 string so its bytes
        // survive.
        write(new File(templates, "Icons.zw"), zip("preset.json", "{}",
                "module.a.json", "{\"module_type\": \"ttficonset\", \"module_iconset\": \"shipped.zip\"}",
                "resources/shipped.zip", new String(zip("iconset.json", "{type: 0, modes: [{title: 'Day', value: 'day'}]}"), "ISO-8859-1"),
                "resources/resources.json", "{\"resources/shipped.zip\": \"/old/IconSets/shipped.zip\"}"));
        load("Templates", "Icons.zw");
        // The iconset loads right after the template load.
        assertTrue(new Iconset(config, "shipped.zip", true, null, 0).isLoaded());
    }

    @Test
    public void folderKeepsItsChildThroughSaveAndLoad() throws Exception {
        WidgetConfigurationFragment settings = (WidgetConfigurationFragment) config.getFragmentManager().findFragmentById(IdRes.main_fragment);
        // Opens the layout editor, then adds a folder and a text module, leaving each module's
        // screen with back.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("layout_edit"));
        for (int menu : new int[] {ModuleListFragment.MENU_ADD_FOLDER, ModuleListFragment.MENU_ADD_TEXT}) {
            idle();
            shadowOf(config).clickMenuItem(menu);
            idle();
            config.onBackPressed();
        }
        // Moves the text module into the folder, which makes it the folder's child.
        template().moveModule(template().getModule(1), template().getModule(0), true);
        save("Desk Clock", false);

        TestWidgets.add(42);
        // A second widget and activity load the file, so the child link must come from the saved
        // template.
        config = Robolectric.buildActivity(MainConfiguration.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42)).setup().get();
        load("Templates", "Desk Clock.zw");
        Template loaded = WidgetRegistry.getInstance(config).getTemplate(42);
        assertEquals(Arrays.asList(loaded.getModule(1)), loaded.getChildren(loaded.getModule(0)));
    }

    @Test
    public void leavingSavesIntoAutoSaveOnlyPastTheProGate() throws Exception {
        addText("clock", 0);
        template().getPreferences().edit().putString("pref_widget_name", "Desk Clock").commit();
        File saved = new File(MainApplication.getStorageDir("AutoSave"), "Desk Clock.zw");
        GlobalPreset preset = WidgetRegistry.getInstance(config).getGlobalPreset();
        preset.setBoolean("pref_global_autosave", false);
        // With auto-save off nothing is written.
        config.autoSave();
        assertFalse(saved.exists());
        preset.setBoolean("pref_global_autosave", true);
        // With it on the file is named after pref_widget_name and shows up under the AutoSave
        // source.
        config.autoSave();
        shadowOf(config).clickMenuItem(IdRes.menu_load);
        idle();
        pick("AutoSave");
        assertTrue(items().contains("Desk Clock.zw"));

        assertTrue(saved.delete());
        config.finish();
        controller.pause();
        // Leaving the activity here writes no auto-save file.
        assertFalse(saved.exists());
    }

    @Test
    public void damagedTemplateIsReportedAndLeavesTheWidgetAsItWas() throws Exception {
        byte[] noise = new byte[3000];
        // Seed 1 gives the same noise on every run; its base64 text keeps the module entry large,
        // so half the archive ends inside it.
        new java.util.Random(1).nextBytes(noise);
        byte[] good = zip("preset.json", "{\"pref_widget_name\": \"Good\"}",
                "module.a.json", "{\"module_text\": \"" + java.util.Base64.getEncoder().encodeToString(noise) + "\"}");
        // Cut inside the module entry: preset.json stays readable.
        write(new File(templates, "Cut.zw"), Arrays.copyOf(good, good.length / 2));
        // Bytes that are not a zip at all.
        write(new File(templates, "Junk.zw"), "not a zip".getBytes());
        template().getPreferences().edit().putString("pref_widget_name", "Kept").commit();
        addText("kept", 0);

        for (String file : new String[] {"Cut.zw", "Junk.zw"}) {
            // Resets the toasts, so the latest one comes from this load.
            ShadowToast.reset();
            load("Templates", file);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: "));
            // After the error the name and modules are unchanged.
            assertEquals("Kept", template().getName());
            assertEquals(Arrays.asList("kept"), moduleTexts());
        }
    }

    @Test
    public void themeLoaderReadsTheTemplateSize() throws Exception {
        write(new File(templates, "Sized.zw"), zip("preset.json", "{\"preset_widgetwidth\": 300, \"preset_widgetheight\": 150}"));
        // Sizes are read from preset.json; a file that does not exist yields null.
        ThemeInfo info = new ThemeLoader("Sized.zw", new PluginLoader(config, 1, templates.getAbsolutePath())).loadInfo();
        assertEquals(300, info.width);
        assertEquals(150, info.height);
        assertEquals(1, info.scale, 0);
        assertNull(new ThemeLoader("Missing.zw", new PluginLoader(config, 1, templates.getAbsolutePath())).loadInfo());
    }
}
