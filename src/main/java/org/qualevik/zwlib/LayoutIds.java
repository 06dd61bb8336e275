/*
 * Gives each layout resource name a fixed int constant, so code can refer to a layout by field
 * name instead of by number. The class holds only public static final ints, and nothing is
 * computed or stored at run time. Values rise by one in declaration order, from
 * abc_action_bar_title_item to zw_dialog_color_picker. No two constants share a value, so each
 * value maps back to exactly one name in this class.
 */
package org.qualevik.zwlib;

/**
 * Final and without instance members, so it is only read through its static fields. Each field is
 * a compile-time constant, so classes that reference it are compiled with the number itself. A
 * changed value takes effect in those classes only after they are recompiled.
 */
public final class LayoutIds {
    /**
     * The abc_ names run consecutively through abc_simple_dropdown_hint and form the first block
     * of values.
     */
    public static final int abc_action_bar_title_item = 2130903040;
    public static final int abc_action_bar_up_container = 2130903041;
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    public static final int abc_action_menu_item_layout = 2130903043;
    public static final int abc_action_menu_layout = 2130903044;
    public static final int abc_action_mode_bar = 2130903045;
    public static final int abc_action_mode_close_item_material = 2130903046;
    public static final int abc_activity_chooser_view = 2130903047;
    public static final int abc_activity_chooser_view_include = 2130903048;
    public static final int abc_activity_chooser_view_list_item = 2130903049;
    public static final int abc_expanded_menu_layout = 2130903050;
    public static final int abc_list_menu_item_checkbox = 2130903051;
    public static final int abc_list_menu_item_icon = 2130903052;
    public static final int abc_list_menu_item_layout = 2130903053;
    public static final int abc_list_menu_item_radio = 2130903054;
    public static final int abc_popup_menu_item_layout = 2130903055;
    public static final int abc_screen_content_include = 2130903056;
    public static final int abc_screen_simple = 2130903057;
    public static final int abc_screen_simple_overlay_action_mode = 2130903058;
    public static final int abc_screen_toolbar = 2130903059;
    public static final int abc_search_dropdown_item_icons_2line = 2130903060;
    public static final int abc_search_view = 2130903061;
    public static final int abc_simple_dropdown_hint = 2130903062;
    /**
     * add_meidaapp_layout and addmediaapp_one_row are spelled differently and are two separate
     * constants with adjacent values, so each reference must match its spelling exactly.
     */
    public static final int add_meidaapp_layout = 2130903063;
    public static final int addmediaapp_one_row = 2130903064;
    public static final int choose_action_activity = 2130903065;

    /**
     * The config names run through config_textmodule_samplelist_item. Most list entries here sit
     * next to a matching _item constant, one value apart.
     */
    public static final int config = 2130903066;
    public static final int config_actionlist_item = 2130903067;
    public static final int config_advancedpreferences_editor = 2130903068;
    public static final int config_localitylist = 2130903069;
    public static final int config_localitylist_item = 2130903070;
    public static final int config_moduleadd = 2130903071;
    public static final int config_moduleadd_item = 2130903072;
    public static final int config_modulelist = 2130903073;
    public static final int config_modulelist_item = 2130903074;
    public static final int config_modulemasseditor = 2130903075;
    public static final int config_parameterslist = 2130903076;
    public static final int config_parameterslist_item = 2130903077;
    public static final int config_preview = 2130903078;
    public static final int config_progressmodule_valueeditor = 2130903079;
    public static final int config_templatelist = 2130903080;
    public static final int config_templatelist_item = 2130903081;
    public static final int config_textmodule_editor = 2130903082;
    public static final int config_textmodule_fieldslist_item = 2130903083;
    public static final int config_textmodule_samplelist = 2130903084;
    public static final int config_textmodule_samplelist_group = 2130903085;
    public static final int config_textmodule_samplelist_item = 2130903086;
    public static final int customized_action_bar = 2130903087;
    /**
     * The dialog_ names follow; dialog_template_picker and its _item, _page and _sourcelist
     * variants are four separate values.
     */
    public static final int dialog_app_chooser = 2130903088;
    public static final int dialog_bitmap_picker = 2130903089;
    public static final int dialog_bitmapiconset_picker = 2130903090;
    public static final int dialog_font_picker = 2130903091;
    public static final int dialog_help = 2130903092;
    public static final int dialog_iconsetmode_picker = 2130903093;
    public static final int dialog_locality_picker = 2130903094;
    public static final int dialog_template_picker = 2130903095;
    public static final int dialog_template_picker_item = 2130903096;
    public static final int dialog_template_picker_page = 2130903097;
    public static final int dialog_template_picker_sourcelist = 2130903098;
    public static final int dialog_template_save = 2130903099;
    public static final int dialog_typefaceiconset_picker = 2130903100;
    public static final int firstconfig = 2130903101;
    public static final int hotspot_frag = 2130903102;
    public static final int importscreen = 2130903103;
    public static final int launch_app_cell = 2130903104;
    public static final int launch_app_list_layout = 2130903105;
    public static final int launcher = 2130903106;
    /**
     * media_app_one_row is a different constant from addmediaapp_one_row above, with a different
     * value.
     */
    public static final int media_app_one_row = 2130903107;
    public static final int music_notificationaccess_dialog = 2130903108;
    public static final int open_source_layout = 2130903109;
    public static final int preference_number = 2130903110;
    public static final int preference_switchcategory = 2130903111;
    public static final int simple_one_button_dialog = 2130903112;
    public static final int support_simple_spinner_dropdown_item = 2130903113;
    public static final int tab = 2130903114;

    public static final int tasker_editor = 2130903115;
    public static final int themer_dialog_color_picker = 2130903116;
    public static final int trialpay = 2130903117;
    public static final int view_list_child = 2130903118;
    public static final int widget_content_center = 2130903119;
    public static final int widget_loading = 2130903120;
    /**
     * widget_main also exists in ViewIds with another value; the two are unrelated constants, so
     * keep the class name when referring to it.
     */
    public static final int widget_main = 2130903121;
    public static final int widget_noaccel = 2130903122;
    public static final int widget_toucharea = 2130903123;
    public static final int widget_toucharea_full = 2130903124;
    public static final int widget_unconfigured = 2130903125;
    public static final int widget_unconfigured_rotate = 2130903126;
    public static final int zw_dialog_color_picker = 2130903127;
}
