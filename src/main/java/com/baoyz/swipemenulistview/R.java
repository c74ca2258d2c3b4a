package com.baoyz.swipemenulistview;

public final class R {
    public R() {
    }

    public static final class attr {
        public static final int font = 2130772272;
        public static final int fontProviderAuthority = 2130772265;
        public static final int fontProviderCerts = 2130772268;
        public static final int fontProviderFetchStrategy = 2130772269;
        public static final int fontProviderFetchTimeout = 2130772270;
        public static final int fontProviderPackage = 2130772266;
        public static final int fontProviderQuery = 2130772267;
        public static final int fontStyle = 2130772271;
        public static final int fontWeight = 2130772273;

        public attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131623936;

        public bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131689472;
        public static final int notification_icon_bg_color = 2131689672;
        public static final int notification_material_background_media_default_color = 2131689673;
        public static final int primary_text_default_material_dark = 2131689712;
        public static final int ripple_material_light = 2131689724;
        public static final int secondary_text_default_material_dark = 2131689727;
        public static final int secondary_text_default_material_light = 2131689728;

        public color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131427517;
        public static final int compat_button_inset_vertical_material = 2131427518;
        public static final int compat_button_padding_horizontal_material = 2131427519;
        public static final int compat_button_padding_vertical_material = 2131427520;
        public static final int compat_control_corner_material = 2131427521;
        public static final int notification_action_icon_size = 2131427569;
        public static final int notification_action_text_size = 2131427570;
        public static final int notification_big_circle_margin = 2131427571;
        public static final int notification_content_margin_start = 2131427418;
        public static final int notification_large_icon_height = 2131427572;
        public static final int notification_large_icon_width = 2131427573;
        public static final int notification_main_column_padding_top = 2131427419;
        public static final int notification_media_narrow_margin = 2131427420;
        public static final int notification_right_icon_size = 2131427574;
        public static final int notification_right_side_padding_top = 2131427416;
        public static final int notification_small_icon_background_padding = 2131427575;
        public static final int notification_small_icon_size_as_large = 2131427576;
        public static final int notification_subtext_size = 2131427577;
        public static final int notification_top_pad = 2131427578;
        public static final int notification_top_pad_large_text = 2131427579;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2130838447;
        public static final int notification_bg = 2130838448;
        public static final int notification_bg_low = 2130838449;
        public static final int notification_bg_low_normal = 2130838450;
        public static final int notification_bg_low_pressed = 2130838451;
        public static final int notification_bg_normal = 2130838452;
        public static final int notification_bg_normal_pressed = 2130838453;
        public static final int notification_icon_background = 2130838455;
        public static final int notification_template_icon_bg = 2130838794;
        public static final int notification_template_icon_low_bg = 2130838795;
        public static final int notification_tile_bg = 2130838457;
        public static final int notify_panel_notification_icon_bg = 2130838465;

        public drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131821249;
        public static final int action_container = 2131821246;
        public static final int action_divider = 2131821253;
        public static final int action_image = 2131821247;
        public static final int action_text = 2131821248;
        public static final int actions = 2131821262;
        public static final int async = 2131820634;
        public static final int blocking = 2131820635;
        public static final int cancel_action = 2131821250;
        public static final int chronometer = 2131821258;
        public static final int end_padder = 2131821264;
        public static final int forever = 2131820636;
        public static final int icon = 2131820823;
        public static final int icon_group = 2131821263;
        public static final int info = 2131821259;
        public static final int italic = 2131820637;
        public static final int line1 = 2131820551;
        public static final int line3 = 2131820552;
        public static final int media_actions = 2131821252;
        public static final int normal = 2131820600;
        public static final int notification_background = 2131821261;
        public static final int notification_main_column = 2131821255;
        public static final int notification_main_column_container = 2131821254;
        public static final int right_icon = 2131821260;
        public static final int right_side = 2131821256;
        public static final int status_bar_latest_event_content = 2131821251;
        public static final int text = 2131820564;
        public static final int text2 = 2131820565;
        public static final int time = 2131821257;
        public static final int title = 2131820568;

        public id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131558406;
        public static final int status_bar_notification_info_maxnum = 2131558413;

        public integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2130968720;
        public static final int notification_action_tombstone = 2130968721;
        public static final int notification_media_action = 2130968722;
        public static final int notification_media_cancel_action = 2130968723;
        public static final int notification_template_big_media = 2130968724;
        public static final int notification_template_big_media_custom = 2130968725;
        public static final int notification_template_big_media_narrow = 2130968726;
        public static final int notification_template_big_media_narrow_custom = 2130968727;
        public static final int notification_template_custom_big = 2130968728;
        public static final int notification_template_icon_group = 2130968729;
        public static final int notification_template_lines_media = 2130968730;
        public static final int notification_template_media = 2130968731;
        public static final int notification_template_media_custom = 2130968732;
        public static final int notification_template_part_chronometer = 2130968733;
        public static final int notification_template_part_time = 2130968734;

        public layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131298220;
        public static final int status_bar_notification_info_overflow = 2131296320;

        public string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492876;
        public static final int AppTheme = 2131493062;
        public static final int TextAppearance_Compat_Notification = 2131493012;
        public static final int TextAppearance_Compat_Notification_Info = 2131493013;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493014;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493188;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493189;
        public static final int TextAppearance_Compat_Notification_Media = 2131493015;
        public static final int TextAppearance_Compat_Notification_Time = 2131493016;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493017;
        public static final int TextAppearance_Compat_Notification_Title = 2131493018;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493019;
        public static final int Widget_Compat_NotificationActionContainer = 2131493020;
        public static final int Widget_Compat_NotificationActionText = 2131493021;

        public style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130772265, 2130772266, 2130772267, 2130772268, 2130772269, 2130772270};
        public static final int[] FontFamilyFont = new int[]{2130772271, 2130772272, 2130772273};
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;

        public styleable() {
        }
    }
}
