package org.qualevik.zwfree;

public final class R {

  public static final class integer {

    public static final int abc_max_action_buttons = 2131427328;

    public static final int default_circle_indicator_orientation = 2131427329;

    public static final int default_title_indicator_footer_indicator_style = 2131427330;

    public static final int default_title_indicator_line_position = 2131427331;

    public static final int default_underline_indicator_fade_delay = 2131427332;

    public static final int default_underline_indicator_fade_length = 2131427333;

    public static final int google_play_services_version = 2131427334;
  }

  public static final class menu {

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

    public static final int widget_main = 2131623946;
  }

  public static final class layout {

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

    public static final int add_meidaapp_layout = 2130903063;

    public static final int addmediaapp_one_row = 2130903064;

    public static final int choose_action_activity = 2130903065;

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

    public static final int widget_main = 2130903121;

    public static final int widget_noaccel = 2130903122;

    public static final int widget_toucharea = 2130903123;

    public static final int widget_toucharea_full = 2130903124;

    public static final int widget_unconfigured = 2130903125;

    public static final int widget_unconfigured_rotate = 2130903126;

    public static final int zw_dialog_color_picker = 2130903127;
  }

  public static final class id {

    public static final int account_header = 2131296332;

    public static final int action_bar = 2131296318;

    public static final int action_bar_activity_content = 2131296289;

    public static final int action_bar_container = 2131296317;

    public static final int action_bar_root = 2131296313;

    public static final int action_bar_spinner = 2131296290;

    public static final int action_bar_subtitle = 2131296300;

    public static final int action_bar_title = 2131296299;

    public static final int action_context_bar = 2131296319;

    public static final int action_menu_divider = 2131296291;

    public static final int action_menu_presenter = 2131296292;

    public static final int action_mode_bar = 2131296315;

    public static final int action_mode_bar_stub = 2131296314;

    public static final int action_mode_close_button = 2131296301;

    public static final int actionbar_shadow = 2131296370;

    public static final int actionbar_title = 2131296340;

    public static final int activity_chooser_view_content = 2131296302;

    public static final int ads_banner = 2131296346;

    public static final int alpha_bg = 2131296356;

    public static final int always = 2131296279;

    public static final int appicon = 2131296335;

    public static final int appinfo = 2131296407;

    public static final int applabel = 2131296337;

    public static final int applist = 2131296333;

    public static final int apps_list = 2131296375;

    public static final int back_action_barLL = 2131296338;

    public static final int beginning = 2131296271;

    public static final int bottom = 2131296287;

    public static final int bottom_padding = 2131296433;

    public static final int btn_cancel = 2131296396;

    public static final int btn_fastforward = 2131296418;

    public static final int btn_import = 2131296401;

    public static final int btn_lcancel = 2131296388;

    public static final int btn_lcheck = 2131296383;

    public static final int btn_lprogress = 2131296382;

    public static final int btn_lsave = 2131296387;

    public static final int btn_minus = 2131296414;

    public static final int btn_ok = 2131296380;

    public static final int btn_plus = 2131296417;

    public static final int btn_rewind = 2131296415;

    public static final int btn_save = 2131296395;

    public static final int btn_xoff_less = 2131296353;

    public static final int btn_xoff_more = 2131296352;

    public static final int btn_yoff_less = 2131296355;

    public static final int btn_yoff_more = 2131296354;

    public static final int categoryText = 2131296402;

    public static final int check = 2131296350;

    public static final int check_apk = 2131296393;

    public static final int check_fastcontrols = 2131296351;

    public static final int check_resources = 2131296392;

    public static final int checkbox = 2131296310;

    public static final int choose_action_clear = 2131296341;

    public static final int clickRemove = 2131296266;

    public static final int collapseActionView = 2131296281;

    public static final int color_picker_view = 2131296423;

    public static final int content = 2131296397;

    public static final int currAppFlag = 2131296410;

    public static final int decor_content_parent = 2131296316;

    public static final int default_activity_button = 2131296305;

    public static final int desc = 2131296427;

    public static final int description = 2131296369;

    public static final int dialog = 2131296282;

    public static final int dialog_message = 2131296419;

    public static final int disableHome = 2131296265;

    public static final int drag = 2131296293;

    public static final int dropdown = 2131296283;

    public static final int edit_query = 2131296320;

    public static final int editor = 2131296347;

    public static final int editor_max = 2131296365;

    public static final int editor_min = 2131296361;

    public static final int editor_value = 2131296363;

    public static final int edt_lcity = 2131296381;

    public static final int edt_text = 2131296422;

    public static final int edt_var = 2131296421;

    public static final int empty = 2131296334;

    public static final int end = 2131296273;

    public static final int expand_activities_button = 2131296303;

    public static final int expanded_menu = 2131296309;

    public static final int flingRemove = 2131296267;

    public static final int grid = 2131296391;

    public static final int gridApp = 2131296406;

    public static final int gridAppDesc = 2131296409;

    public static final int gridAppIcon = 2131296408;

    public static final int grid_dialog_root = 2131296403;

    public static final int header_title = 2131296404;

    public static final int hide = 2131296336;

    public static final int home = 2131296294;

    public static final int homeAsUp = 2131296262;

    public static final int hybrid = 2131296276;

    public static final int icon = 2131296307;

    public static final int ifRoom = 2131296278;

    public static final int image = 2131296304;

    public static final int imageView1 = 2131296339;

    public static final int indicator = 2131296342;

    public static final int left_padding = 2131296430;

    public static final int list = 2131296394;

    public static final int listMode = 2131296257;

    public static final int list_item = 2131296306;

    public static final int list_view = 2131296399;

    public static final int listview = 2131296405;

    public static final int macro = 2131296368;

    public static final int main_fragment = 2131296345;

    public static final int menu_add = 2131296440;

    public static final int menu_cancel = 2131296436;

    public static final int menu_clone = 2131296442;

    public static final int menu_copy = 2131296443;

    public static final int menu_delete = 2131296439;

    public static final int menu_edit = 2131296445;

    public static final int menu_help = 2131296438;

    public static final int menu_load = 2131296447;

    public static final int menu_massmove = 2131296441;

    public static final int menu_paste = 2131296444;

    public static final int menu_save = 2131296437;

    public static final int menu_selectall = 2131296446;

    public static final int middle = 2131296272;

    public static final int module_content = 2131296428;

    public static final int name = 2131296400;

    public static final int never = 2131296277;

    public static final int new_color_panel = 2131296425;

    public static final int none = 2131296259;

    public static final int normal = 2131296256;

    public static final int notifaccess_content = 2131296411;

    public static final int okbutton = 2131296413;

    public static final int old_color_panel = 2131296424;

    public static final int onDown = 2131296268;

    public static final int onLongPress = 2131296270;

    public static final int onMove = 2131296269;

    public static final int pager = 2131296373;

    public static final int preview = 2131296378;

    public static final int preview_bg = 2131296357;

    public static final int preview_content = 2131296358;

    public static final int preview_fragment = 2131296344;

    public static final int progress = 2131296367;

    public static final int progressBar1 = 2131296377;

    public static final int progress_circular = 2131296295;

    public static final int progress_horizontal = 2131296296;

    public static final int radio = 2131296312;

    public static final int right_padding = 2131296431;

    public static final int root = 2131296398;

    public static final int sample = 2131296348;

    public static final int sample_max = 2131296366;

    public static final int sample_min = 2131296362;

    public static final int sample_value = 2131296364;

    public static final int satellite = 2131296274;

    public static final int scroller = 2131296390;

    public static final int search_badge = 2131296322;

    public static final int search_bar = 2131296321;

    public static final int search_button = 2131296323;

    public static final int search_close_btn = 2131296328;

    public static final int search_edit_frame = 2131296324;

    public static final int search_go_btn = 2131296330;

    public static final int search_mag_icon = 2131296325;

    public static final int search_plate = 2131296326;

    public static final int search_src_text = 2131296327;

    public static final int search_voice_btn = 2131296331;

    public static final int separator3 = 2131296412;

    public static final int shortcut = 2131296311;

    public static final int shortcuts_list = 2131296376;

    public static final int showCustom = 2131296264;

    public static final int showHome = 2131296261;

    public static final int showTitle = 2131296263;

    public static final int spinner = 2131296359;

    public static final int split_action_bar = 2131296297;

    public static final int submit_area = 2131296329;

    public static final int summary = 2131296349;

    public static final int tab = 2131296420;

    public static final int tabMode = 2131296258;

    public static final int tableLayout1 = 2131296360;

    public static final int templatelist = 2131296389;

    public static final int terrain = 2131296275;

    public static final int text = 2131296379;

    public static final int textView1 = 2131296435;

    public static final int text_size = 2131296416;

    public static final int theme_store_iconlogo = 2131296371;

    public static final int timezone = 2131296386;

    public static final int title = 2131296308;

    public static final int titles = 2131296372;

    public static final int top = 2131296288;

    public static final int top_padding = 2131296432;

    public static final int touch_area = 2131296434;

    public static final int trialpay = 2131296426;

    public static final int triangle = 2131296285;

    public static final int txt_ccurrent = 2131296385;

    public static final int txt_lcurrent = 2131296384;

    public static final int underline = 2131296286;

    public static final int up = 2131296298;

    public static final int useLogo = 2131296260;

    public static final int view_pager = 2131296343;

    public static final int widget_content = 2131296429;

    public static final int widget_list = 2131296374;

    public static final int withText = 2131296280;

    public static final int wrap_content = 2131296284;
  }
}
