/*
 * Lists the string resource ids the library looks up, as literal values grouped in blocks. None
 * are read from R, so each must equal the id pinned for its name in the resource files; a mismatch
 * shows another string or finds none.
 */
package org.qualevik.zwlib;

/**
 * String resource ids, pinned in res/values/public.xml like the LayoutIds.
 */
public final class StringRes {
    public static final int app_name = 0x7f0b0000;
    public static final int dialog_firstrun = 0x7f0b0001;
    /**
     * Together with dialog_gopro_title, this feeds MainApplication.showGoProDialog.
     */
    public static final int dialog_gopro = 0x7f0b0002;
    public static final int dialog_gopro_title = 0x7f0b0003;
    public static final int dialog_help = 0x7f0b0004;
    public static final int dialog_loading = 0x7f0b0005;
    public static final int dialog_orientation = 0x7f0b0006;
    public static final int dialog_trialpay_unlocked = 0x7f0b0007;
    public static final int dialog_widget_picker_nowidget = 0x7f0b0008;
    public static final int dialog_widget_picker_title = 0x7f0b0009;
    public static final int help_changelog = 0x7f0b000a;
    public static final int help_faq = 0x7f0b000b;
    public static final int help_globalconfig = 0x7f0b000c;
    public static final int help_widgetconfig = 0x7f0b000d;
    public static final int pref_module_advanced_disabled = 0x7f0b000e;
    public static final int template_nosave = 0x7f0b000f;
    /**
     * A format string with one argument, which MainApplication.reportError fills with the
     * exception message.
     */
    public static final int text_error = 0x7f0b0010;
    public static final int text_orientation_landscape = 0x7f0b0011;
    public static final int text_orientation_portrait = 0x7f0b0012;
    public static final int text_save = 0x7f0b0013;
    public static final int text_update_complete = 0x7f0b0014;
    public static final int text_warning = 0x7f0b0015;

    // templates
    public static final int dialog_template_picker_title = 0x7f0b0100;
    public static final int template_save_title = 0x7f0b0104;
    public static final int template_source_app = 0x7f0b0105;

    // locality
    public static final int locality_automatic = 0x7f0b0300;
    public static final int locality_add = 0x7f0b0301;
    public static final int locality_noname = 0x7f0b0302;
    public static final int locality_notfound = 0x7f0b0303;

    // modules
    public static final int module_movetofolder = 0x7f0b0200;
    public static final int module_toplevel = 0x7f0b0201;
    public static final int module_type_folder = 0x7f0b0202;
    public static final int module_type_text = 0x7f0b0203;
    public static final int module_type_ttficonset = 0x7f0b0204;
    public static final int pref_calendar_all = 0x7f0b0205;
}
