/*
 * Gives library code the app's view and menu item ids under fixed names, so classes such as
 * Launcher and MainConfiguration read IdRes instead of importing R. Most constants copy an R.id
 * value at compile time and so follow whatever R the app is built against. The literal ones do not
 * follow R.
 */
package org.qualevik.zwlib;

import org.qualevik.zwfree.R;

/**
 * The view and menu item ids that the code looks up, as R.id holds them; ids that R.id lacks are
 * pinned in res/values/public*.xml.
 */
public final class IdRes {
    /**
     * AdsHelper fills this banner in Launcher and MainConfiguration and releases it in their
     * onDestroy.
     */
    public static final int ads_banner = R.id.ads_banner;
    public static final int bottom_padding = R.id.bottom_padding;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_fastforward = R.id.btn_fastforward;
    public static final int btn_lcheck = R.id.btn_lcheck;
    public static final int btn_minus = R.id.btn_minus;
    public static final int btn_ok = R.id.btn_ok;
    public static final int btn_plus = R.id.btn_plus;
    public static final int btn_rewind = R.id.btn_rewind;
    public static final int btn_save = R.id.btn_save;
    public static final int check = R.id.check;
    public static final int check_apk = R.id.check_apk;
    public static final int check_resources = R.id.check_resources;
    public static final int description = R.id.description;
    public static final int edt_lcity = R.id.edt_lcity;
    public static final int edt_text = R.id.edt_text;
    public static final int image = R.id.image;
    public static final int left_padding = R.id.left_padding;
    /**
     * Container whose fragment Launcher and MainConfiguration replace; MainConfiguration also
     * stacks child fragments here.
     */
    public static final int main_fragment = R.id.main_fragment;
    public static final int menu_add = R.id.menu_add;
    /**
     * Literal ids that do not track R: if the pinned values in the resource files change, these
     * must change with them, or menu lookups find no item.
     */
    public static final int menu_add_folder = 0x7f090202;
    public static final int menu_add_text = 0x7f090200;
    public static final int menu_add_ttficonset = 0x7f090201;
    public static final int menu_delete = R.id.menu_delete;
    public static final int menu_edit = R.id.menu_edit;
    public static final int menu_help = R.id.menu_help;
    public static final int menu_load = R.id.menu_load;
    public static final int menu_massmove = R.id.menu_massmove;
    /**
     * These literals are also tied to the pinned resource values, just like the add ids above.
     */
    public static final int menu_movedown = 0x7f090204;
    public static final int menu_moveup = 0x7f090203;
    public static final int menu_save = R.id.menu_save;
    public static final int name = R.id.name;
    public static final int new_color_panel = R.id.new_color_panel;
    public static final int old_color_panel = R.id.old_color_panel;
    /**
     * ImageView that MainConfiguration fills with the rendered template and hides for full-screen
     * fragments.
     */
    public static final int preview = R.id.preview;
    public static final int right_padding = R.id.right_padding;
    public static final int summary = R.id.summary;
    public static final int text = R.id.text;
    public static final int text_size = R.id.text_size;
    public static final int title = R.id.title;
    public static final int top_padding = R.id.top_padding;
    public static final int touch_area = R.id.touch_area;
    public static final int widget_content = R.id.widget_content;
}
