package com.pridemex.common;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int states = 0x7f010000;
  }

  public static final class attr {
    private attr() {}

    public static int fontType = 0x7f02000d;
    public static int metaButtonBarButtonStyle = 0x7f020013;
    public static int metaButtonBarStyle = 0x7f020014;
  }

  public static final class color {
    private color() {}

    public static int background = 0x7f030002;
    public static int background_item = 0x7f030003;
    public static int darker_tint = 0x7f030013;
    public static int disable_button = 0x7f030014;
    public static int highlight_button = 0x7f030015;
    public static int hint_foreground_light = 0x7f030016;
    public static int line = 0x7f030017;
    public static int spachscreen_background = 0x7f03001a;
    public static int text_primary = 0x7f03001b;
    public static int text_secondary = 0x7f03001c;
    public static int tint = 0x7f03001d;
    public static int white_smoke = 0x7f03001e;
  }

  public static final class dimen {
    private dimen() {}

    public static int buttons = 0x7f040002;
    public static int line_default = 0x7f04000a;
    public static int medium_big = 0x7f04000b;
  }

  public static final class drawable {
    private drawable() {}

    public static int ab_bottom_solid_pridemex = 0x7f050000;
    public static int ab_solid_pridemex = 0x7f050001;
    public static int ab_stacked_solid_pridemex = 0x7f050002;
    public static int back = 0x7f050003;
    public static int btn_cab_done_default_pridemex = 0x7f050004;
    public static int btn_cab_done_focused_pridemex = 0x7f050005;
    public static int btn_cab_done_pressed_pridemex = 0x7f050006;
    public static int btn_cab_done_pridemex = 0x7f050007;
    public static int button_background = 0x7f050008;
    public static int button_selector = 0x7f050009;
    public static int cab_background_bottom_pridemex = 0x7f05000a;
    public static int cab_background_top_pridemex = 0x7f05000b;
    public static int edit_text_background = 0x7f05001f;
    public static int ic_keyboard_arrow_down = 0x7f050022;
    public static int ic_notification = 0x7f050023;
    public static int list_focused_pridemex = 0x7f050024;
    public static int list_pressed_pridemex = 0x7f050025;
    public static int menu_dropdown_panel_pridemex = 0x7f050026;
    public static int progress_bg_pridemex = 0x7f050033;
    public static int progress_horizontal_pridemex = 0x7f050034;
    public static int progress_primary_pridemex = 0x7f050035;
    public static int progress_secondary_pridemex = 0x7f050036;
    public static int rounded_corners = 0x7f050037;
    public static int selectable_background_pridemex = 0x7f050038;
    public static int spinner_ab_default_pridemex = 0x7f050039;
    public static int spinner_ab_disabled_pridemex = 0x7f05003a;
    public static int spinner_ab_focused_pridemex = 0x7f05003b;
    public static int spinner_ab_pressed_pridemex = 0x7f05003c;
    public static int spinner_background_ab_pridemex = 0x7f05003d;
    public static int tab_indicator_ab_pridemex = 0x7f05003e;
    public static int tab_selected_focused_pridemex = 0x7f05003f;
    public static int tab_selected_pressed_pridemex = 0x7f050040;
    public static int tab_selected_pridemex = 0x7f050041;
    public static int tab_unselected_focused_pridemex = 0x7f050042;
    public static int tab_unselected_pressed_pridemex = 0x7f050043;
  }

  public static final class id {
    private id() {}

    public static int action_bar_title = 0x7f060021;
    public static int bold = 0x7f06002c;
    public static int church_city_et = 0x7f060033;
    public static int church_state_sp = 0x7f060034;
    public static int continue_bt = 0x7f060035;
    public static int login_progress = 0x7f060041;
    public static int not_us = 0x7f060044;
    public static int org_et = 0x7f060048;
    public static int organization_location = 0x7f060049;
    public static int organization_name = 0x7f06004a;
    public static int regular = 0x7f06004b;
    public static int textView = 0x7f06005e;
    public static int webview = 0x7f060062;
  }

  public static final class layout {
    private layout() {}

    public static int action_bar_text_view = 0x7f080000;
    public static int activity_login_web = 0x7f080001;
    public static int fragment_lookup = 0x7f080005;
    public static int item_lookup = 0x7f080006;
    public static int list_organization_lookup = 0x7f080007;
    public static int loading = 0x7f080008;
    public static int view_spinner_item = 0x7f08000f;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f090000;
    public static int ic_launcher_background = 0x7f090001;
    public static int ic_launcher_foreground = 0x7f090002;
    public static int ic_launcher_monochrome = 0x7f090003;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0b0000;
    public static int bad_username_or_password = 0x7f0b0001;
    public static int church_city = 0x7f0b0002;
    public static int church_state = 0x7f0b0003;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0b0004;
    public static int cont = 0x7f0b0017;
    public static int continue_button = 0x7f0b0018;
    public static int default_web_client_id = 0x7f0b001a;
    public static int error_cannot_be_blank = 0x7f0b001b;
    public static int fetching = 0x7f0b0020;
    public static int firebase_database_url = 0x7f0b0021;
    public static int gcm_defaultSenderId = 0x7f0b0022;
    public static int google_api_key = 0x7f0b0023;
    public static int google_app_id = 0x7f0b0024;
    public static int google_crash_reporting_api_key = 0x7f0b0025;
    public static int google_storage_bucket = 0x7f0b0026;
    public static int loading = 0x7f0b0027;
    public static int loockup_header_1 = 0x7f0b0028;
    public static int loockup_header_2 = 0x7f0b0029;
    public static int loockup_label = 0x7f0b002a;
    public static int lookup_list_label = 0x7f0b002b;
    public static int lookup_organization_not_found = 0x7f0b002c;
    public static int next = 0x7f0b002d;
    public static int not_us = 0x7f0b002e;
    public static int ok = 0x7f0b002f;
    public static int or = 0x7f0b0030;
    public static int org_id = 0x7f0b0031;
    public static int path_web_prefix = 0x7f0b0032;
    public static int project_id = 0x7f0b0033;
    public static int select_state = 0x7f0b0034;
    public static int title_organization_lookup = 0x7f0b0036;
  }

  public static final class style {
    private style() {}

    public static int ActionBarTabStyle_Pridemex = 0x7f0c0001;
    public static int ActionBar_Solid_Pridemex = 0x7f0c0000;
    public static int ActionButton_CloseMode_Pridemex = 0x7f0c0002;
    public static int AppTheme = 0x7f0c0003;
    public static int AppTheme_Spinner = 0x7f0c0004;
    public static int DropDownListView_Pridemex = 0x7f0c0005;
    public static int DropDownNav_Pridemex = 0x7f0c0006;
    public static int Line = 0x7f0c0007;
    public static int NoActionBar = 0x7f0c0008;
    public static int PopupMenu_Pridemex = 0x7f0c0009;
    public static int ProgressBar_Pridemex = 0x7f0c000a;
    public static int SpinnerDropDownItem = 0x7f0c000b;
    public static int SpinnerItem = 0x7f0c000c;
    public static int Theme_Pridemex = 0x7f0c0013;
    public static int actionBarTabTextStyle_Pridemex = 0x7f0c0016;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] ButtonBarContainerTheme = {
      0x7f020013, 0x7f020014
    };
    public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
    public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
  }
}
