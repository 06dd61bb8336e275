/*
 * Int constants named after lists, their _context and _main variants, editors and the widget,
 * numbered consecutively in declaration order.
 */
package org.qualevik.zwlib;

public final class ViewIds {
	
    public static final int config_valueeditor = 2131623936;
    public static final int global_main = 2131623937;
    public static final int localitylist_context = 2131623938;
    public static final int localitylist_main = 2131623939;
    public static final int modulelist_context = 2131623940;
    public static final int modulelist_main = 2131623941;
    public static final int parameterslist_context = 2131623942;
    public static final int parameterslist_main = 2131623943;
    public static final int tasker_var_editor = 2131623944;
    public static final int templatelist_main = 2131623945;
    /**
     * This is not the same constant as LayoutIds.widget_main; the two values differ.
     */
    public static final int widget_main = 2131623946;
}
