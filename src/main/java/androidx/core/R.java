package androidx.core;

public final class R {
  private R() {}

  public static final class attr {
    public static final int alpha = 2130903085;
    public static final int font = 2130903190;
    public static final int fontProviderAuthority = 2130903192;
    public static final int fontProviderCerts = 2130903193;
    public static final int fontProviderFetchStrategy = 2130903194;
    public static final int fontProviderFetchTimeout = 2130903195;
    public static final int fontProviderPackage = 2130903196;
    public static final int fontProviderQuery = 2130903197;
    public static final int fontStyle = 2130903198;
    public static final int fontVariationSettings = 2130903199;
    public static final int fontWeight = 2130903200;
    public static final int lStar = 2130903500;
    public static final int nestedScrollViewStyle = 2130903501;
    public static final int ttcIndex = 2130903402;

    private attr() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131034201;
    public static final int notification_icon_bg_color = 2131034202;
    public static final int ripple_material_light = 2131034214;
    public static final int secondary_text_default_material_light = 2131034216;

    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131099725;
    public static final int compat_button_inset_vertical_material = 2131099726;
    public static final int compat_button_padding_horizontal_material = 2131099727;
    public static final int compat_button_padding_vertical_material = 2131099728;
    public static final int compat_control_corner_material = 2131099729;
    public static final int compat_notification_large_icon_max_height = 2131099730;
    public static final int compat_notification_large_icon_max_width = 2131099731;
    public static final int notification_action_icon_size = 2131099758;
    public static final int notification_action_text_size = 2131099759;
    public static final int notification_big_circle_margin = 2131099760;
    public static final int notification_content_margin_start = 2131099761;
    public static final int notification_large_icon_height = 2131099762;
    public static final int notification_large_icon_width = 2131099763;
    public static final int notification_main_column_padding_top = 2131099764;
    public static final int notification_media_narrow_margin = 2131099765;
    public static final int notification_right_icon_size = 2131099766;
    public static final int notification_right_side_padding_top = 2131099767;
    public static final int notification_small_icon_background_padding = 2131099768;
    public static final int notification_small_icon_size_as_large = 2131099769;
    public static final int notification_subtext_size = 2131099770;
    public static final int notification_top_pad = 2131099771;
    public static final int notification_top_pad_large_text = 2131099772;

    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 2131165339;
    public static final int notification_bg = 2131165340;
    public static final int notification_bg_low = 2131165341;
    public static final int notification_bg_low_normal = 2131165342;
    public static final int notification_bg_low_pressed = 2131165343;
    public static final int notification_bg_normal = 2131165344;
    public static final int notification_bg_normal_pressed = 2131165345;
    public static final int notification_icon_background = 2131165346;
    public static final int notification_template_icon_bg = 2131165347;
    public static final int notification_template_icon_low_bg = 2131165348;
    public static final int notification_tile_bg = 2131165349;
    public static final int notify_panel_notification_icon_bg = 2131165350;

    private drawable() {}
  }

  public static final class id {
    public static final int accessibility_action_clickable_span = 2131231000;
    public static final int accessibility_custom_action_0 = 2131231001;
    public static final int accessibility_custom_action_1 = 2131231002;
    public static final int accessibility_custom_action_2 = 2131231003;
    public static final int accessibility_custom_action_3 = 2131231004;
    public static final int accessibility_custom_action_4 = 2131231005;
    public static final int accessibility_custom_action_5 = 2131231006;
    public static final int accessibility_custom_action_6 = 2131231007;
    public static final int accessibility_custom_action_7 = 2131231008;
    public static final int accessibility_custom_action_8 = 2131231009;
    public static final int accessibility_custom_action_9 = 2131231010;
    public static final int accessibility_custom_action_10 = 2131231011;
    public static final int accessibility_custom_action_11 = 2131231012;
    public static final int accessibility_custom_action_12 = 2131231013;
    public static final int accessibility_custom_action_13 = 2131231014;
    public static final int accessibility_custom_action_14 = 2131231015;
    public static final int accessibility_custom_action_15 = 2131231016;
    public static final int accessibility_custom_action_16 = 2131231017;
    public static final int accessibility_custom_action_17 = 2131231018;
    public static final int accessibility_custom_action_18 = 2131231019;
    public static final int accessibility_custom_action_19 = 2131231020;
    public static final int accessibility_custom_action_20 = 2131231021;
    public static final int accessibility_custom_action_21 = 2131231022;
    public static final int accessibility_custom_action_22 = 2131231023;
    public static final int accessibility_custom_action_23 = 2131231024;
    public static final int accessibility_custom_action_24 = 2131231025;
    public static final int accessibility_custom_action_25 = 2131231026;
    public static final int accessibility_custom_action_26 = 2131231027;
    public static final int accessibility_custom_action_27 = 2131231028;
    public static final int accessibility_custom_action_28 = 2131231029;
    public static final int accessibility_custom_action_29 = 2131231030;
    public static final int accessibility_custom_action_30 = 2131231031;
    public static final int accessibility_custom_action_31 = 2131231032;
    public static final int tag_accessibility_actions = 2131231033;
    public static final int tag_accessibility_clickable_spans = 2131231034;
    public static final int tag_accessibility_heading = 2131231035;
    public static final int tag_accessibility_pane_title = 2131231036;
    public static final int tag_on_apply_window_listener = 2131231037;
    public static final int tag_on_receive_content_listener = 2131231038;
    public static final int tag_on_receive_content_mime_types = 2131231039;
    public static final int tag_screen_reader_focusable = 2131231040;
    public static final int tag_state_description = 2131231041;
    public static final int tag_window_insets_animation_callback = 2131231042;
    public static final int action_container = 2131230735;
    public static final int action_divider = 2131230737;
    public static final int action_image = 2131230738;
    public static final int action_text = 2131230750;
    public static final int actions = 2131230754;
    public static final int async = 2131230766;
    public static final int blocking = 2131230770;
    public static final int chronometer = 2131230786;
    public static final int forever = 2131230839;
    public static final int icon = 2131230850;
    public static final int icon_group = 2131230852;
    public static final int info = 2131230860;
    public static final int italic = 2131230861;
    public static final int line1 = 2131230866;
    public static final int line3 = 2131230867;
    public static final int normal = 2131230886;
    public static final int notification_background = 2131230887;
    public static final int notification_main_column = 2131230888;
    public static final int notification_main_column_container = 2131230889;
    public static final int right_icon = 2131230907;
    public static final int right_side = 2131230908;
    public static final int tag_transition_group = 2131230946;
    public static final int tag_unhandled_key_event_manager = 2131230947;
    public static final int tag_unhandled_key_listeners = 2131230948;
    public static final int text = 2131230949;
    public static final int text2 = 2131230950;
    public static final int time = 2131230964;
    public static final int title = 2131230965;

    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131296261;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 2131361859;
    public static final int notification_action_tombstone = 2131361860;
    public static final int notification_template_custom_big = 2131361867;
    public static final int notification_template_icon_group = 2131361868;
    public static final int notification_template_part_chronometer = 2131361872;
    public static final int notification_template_part_time = 2131361873;

    private layout() {}
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131558605;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131624212;
    public static final int TextAppearance_Compat_Notification_Info = 2131624213;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131624215;
    public static final int TextAppearance_Compat_Notification_Time = 2131624218;
    public static final int TextAppearance_Compat_Notification_Title = 2131624220;
    public static final int Widget_Compat_NotificationActionContainer = 2131624328;
    public static final int Widget_Compat_NotificationActionText = 2131624329;

    private style() {}
  }

  public static final class styleable {
    public static final int ColorStateListItem_alpha = 2;
    public static final int ColorStateListItem_android_alpha = 1;
    public static final int ColorStateListItem_android_color = 0;
    public static final int ColorStateListItem_android_lStar = 3;
    public static final int ColorStateListItem_lStar = 4;
    public static final int[] ColorStateListItem;
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int[] FontFamilyFont;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int FontFamily_fontProviderSystemFontFamily = 6;
    public static final int[] FontFamily;
    public static final int GradientColorItem_android_color = 0;
    public static final int GradientColorItem_android_offset = 1;
    public static final int[] GradientColorItem;
    public static final int GradientColor_android_centerColor = 7;
    public static final int GradientColor_android_centerX = 3;
    public static final int GradientColor_android_centerY = 4;
    public static final int GradientColor_android_endColor = 1;
    public static final int GradientColor_android_endX = 10;
    public static final int GradientColor_android_endY = 11;
    public static final int GradientColor_android_gradientRadius = 5;
    public static final int GradientColor_android_startColor = 0;
    public static final int GradientColor_android_startX = 8;
    public static final int GradientColor_android_startY = 9;
    public static final int GradientColor_android_tileMode = 6;
    public static final int GradientColor_android_type = 2;
    public static final int[] GradientColor;

    static {
      ColorStateListItem = new int[] {
        16843173, 16843551, 2130903085, 16844359, 2130903500
      };
      FontFamily = new int[] {
        2130903192, 2130903193, 2130903194, 2130903195, 2130903196, 2130903197, 2130903502
      };
      FontFamilyFont = new int[] {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130903190, 2130903198, 2130903199, 2130903200, 2130903402
      };
      GradientColor = new int[] {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
      };
      GradientColorItem = new int[] {
        16843173, 16844052
      };
    }

    private styleable() {}
  }
}
