/*
 * Maps names of XML resources to int constants: a global preference head and foot, one preference
 * set per module kind, widget preferences, and one entry per widget size pair. Values run
 * consecutively in declaration order with no repeats.
 */
package org.qualevik.zwlib;

public final class XmlIds {
    /**
     * foot is declared, and numbered, before head; the values follow declaration order, not any
     * meaning of the names.
     */
    public static final int prefs_global_foot = 2131034112;
    public static final int prefs_global_head = 2131034113;

    /**
     * One constant per module kind, from analogclock through ttficonset. prefs_module_global sits
     * among them and is separate from the prefs_global_ pair above.
     */
    public static final int prefs_module_analogclock = 2131034114;
    public static final int prefs_module_bitmap = 2131034115;
    public static final int prefs_module_bmpiconset = 2131034116;
    public static final int prefs_module_effectbox = 2131034117;
    public static final int prefs_module_folder = 2131034118;
    public static final int prefs_module_global = 2131034119;
    public static final int prefs_module_progress = 2131034120;
    public static final int prefs_module_rect = 2131034121;
    public static final int prefs_module_richtext = 2131034122;
    public static final int prefs_module_series = 2131034123;
    public static final int prefs_module_text = 2131034124;
    public static final int prefs_module_ttficonset = 2131034125;
    
    public static final int prefs_widget = 2131034126;
    public static final int prefs_widget_global = 2131034127;
    /**
     * The widget size names cover only the pairs listed here; there is, for example, no widget3x3
     * or widget5x3, so a lookup by size must handle missing pairs.
     */
    public static final int widget1x1 = 2131034128;
    public static final int widget1x2 = 2131034129;
    public static final int widget1x3 = 2131034130;
    public static final int widget1x4 = 2131034131;
    public static final int widget2x1 = 2131034132;
    public static final int widget2x2 = 2131034133;
    public static final int widget2x3 = 2131034134;
    public static final int widget2x4 = 2131034135;
    public static final int widget3x1 = 2131034136;
    public static final int widget3x2 = 2131034137;
    public static final int widget4x1 = 2131034138;
    public static final int widget4x2 = 2131034139;
    public static final int widget4x3 = 2131034140;
    public static final int widget4x4 = 2131034141;
    public static final int widget5x1 = 2131034142;
    public static final int widget5x2 = 2131034143;
    public static final int widget7x1 = 2131034144;
    public static final int widget7x2 = 2131034145;
}
