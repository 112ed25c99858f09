package com.google.firebase.firebase_common;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int notification_action = 0x7f0b005b;
        public static final int notification_action_tombstone = 0x7f0b005c;
        public static final int notification_media_action = 0x7f0b005d;
        public static final int notification_media_cancel_action = 0x7f0b005e;
        public static final int notification_template_big_media = 0x7f0b005f;
        public static final int notification_template_big_media_custom = 0x7f0b0060;
        public static final int notification_template_big_media_narrow = 0x7f0b0061;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b0062;
        public static final int notification_template_custom_big = 0x7f0b0063;
        public static final int notification_template_icon_group = 0x7f0b0064;
        public static final int notification_template_lines_media = 0x7f0b0065;
        public static final int notification_template_media = 0x7f0b0066;
        public static final int notification_template_media_custom = 0x7f0b0067;
        public static final int notification_template_part_chronometer = 0x7f0b0068;
        public static final int notification_template_part_time = 0x7f0b0069;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0700b4;
        public static final int notification_bg = 0x7f0700b5;
        public static final int notification_bg_low = 0x7f0700b6;
        public static final int notification_bg_low_normal = 0x7f0700b7;
        public static final int notification_bg_low_pressed = 0x7f0700b8;
        public static final int notification_bg_normal = 0x7f0700b9;
        public static final int notification_bg_normal_pressed = 0x7f0700ba;
        public static final int notification_icon_background = 0x7f0700bb;
        public static final int notification_template_icon_bg = 0x7f0700bc;
        public static final int notification_template_icon_low_bg = 0x7f0700bd;
        public static final int notification_tile_bg = 0x7f0700be;
        public static final int notify_panel_notification_icon_bg = 0x7f0700bf;

        private drawable() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {0x7f0300f8, 0x7f0300f9, 0x7f0300fa, 0x7f0300fb, 0x7f0300fc, 0x7f0300fd};
        public static final int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0300f6,
                0x7f0300fe, 0x7f0300ff, 0x7f030100, 0x7f03025f};
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0f0119;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0f011a;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0f011b;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f011c;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0f011d;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0f011e;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0f011f;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0f0120;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0f0121;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0f0122;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0f01c8;
        public static final int Widget_Compat_NotificationActionText = 0x7f0f01c9;

        private style() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f06005d;
        public static final int compat_button_inset_vertical_material = 0x7f06005e;
        public static final int compat_button_padding_horizontal_material = 0x7f06005f;
        public static final int compat_button_padding_vertical_material = 0x7f060060;
        public static final int compat_control_corner_material = 0x7f060061;
        public static final int notification_action_icon_size = 0x7f0600d5;
        public static final int notification_action_text_size = 0x7f0600d6;
        public static final int notification_big_circle_margin = 0x7f0600d7;
        public static final int notification_content_margin_start = 0x7f0600d8;
        public static final int notification_large_icon_height = 0x7f0600d9;
        public static final int notification_large_icon_width = 0x7f0600da;
        public static final int notification_main_column_padding_top = 0x7f0600db;
        public static final int notification_media_narrow_margin = 0x7f0600dc;
        public static final int notification_right_icon_size = 0x7f0600dd;
        public static final int notification_right_side_padding_top = 0x7f0600de;
        public static final int notification_small_icon_background_padding = 0x7f0600df;
        public static final int notification_small_icon_size_as_large = 0x7f0600e0;
        public static final int notification_subtext_size = 0x7f0600e1;
        public static final int notification_top_pad = 0x7f0600e2;
        public static final int notification_top_pad_large_text = 0x7f0600e3;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f050082;
        public static final int notification_icon_bg_color = 0x7f050083;
        public static final int notification_material_background_media_default_color = 0x7f050084;
        public static final int primary_text_default_material_dark = 0x7f05008b;
        public static final int ripple_material_light = 0x7f050090;
        public static final int secondary_text_default_material_dark = 0x7f050091;
        public static final int secondary_text_default_material_light = 0x7f050092;

        private color() {
        }
    }

    public static final class id {
        public static final int action0 = 0x7f080006;
        public static final int action_container = 0x7f080011;
        public static final int action_divider = 0x7f080014;
        public static final int action_image = 0x7f080017;
        public static final int action_text = 0x7f08001f;
        public static final int actions = 0x7f080022;
        public static final int async = 0x7f08002c;
        public static final int blocking = 0x7f080033;
        public static final int cancel_action = 0x7f08003f;
        public static final int chronometer = 0x7f080047;
        public static final int end_padder = 0x7f080089;
        public static final int forever = 0x7f08009a;
        public static final int icon = 0x7f0800a8;
        public static final int icon_group = 0x7f0800a9;
        public static final int info = 0x7f0800bb;
        public static final int italic = 0x7f0800c3;
        public static final int line1 = 0x7f0800cd;
        public static final int line3 = 0x7f0800ce;
        public static final int media_actions = 0x7f0800dd;
        public static final int normal = 0x7f0800ed;
        public static final int notification_background = 0x7f0800ee;
        public static final int notification_main_column = 0x7f0800ef;
        public static final int notification_main_column_container = 0x7f0800f0;
        public static final int right_icon = 0x7f080111;
        public static final int right_side = 0x7f080112;
        public static final int status_bar_latest_event_content = 0x7f08014f;
        public static final int text = 0x7f080159;
        public static final int text2 = 0x7f08015b;
        public static final int time = 0x7f080172;
        public static final int title = 0x7f080173;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f090004;
        public static final int google_play_services_version = 0x7f090008;
        public static final int status_bar_notification_info_maxnum = 0x7f09000f;

        private integer() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 0x7f0e006b;
        public static final int status_bar_notification_info_overflow = 0x7f0e00d9;

        private string() {
        }
    }

    public static final class attr {
        public static final int font = 0x7f0300f6;
        public static final int fontProviderAuthority = 0x7f0300f8;
        public static final int fontProviderCerts = 0x7f0300f9;
        public static final int fontProviderFetchStrategy = 0x7f0300fa;
        public static final int fontProviderFetchTimeout = 0x7f0300fb;
        public static final int fontProviderPackage = 0x7f0300fc;
        public static final int fontProviderQuery = 0x7f0300fd;
        public static final int fontStyle = 0x7f0300fe;
        public static final int fontWeight = 0x7f030100;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;

        private bool() {
        }
    }

}
