package com.google.android.gms.appindexing;

public final class R {
    public static final class attr {
        public static final int circleCrop = 2130772105;
        public static final int imageAspectRatio = 2130772104;
        public static final int imageAspectRatioAdjust = 2130772103;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131492889;
        public static final int common_signin_btn_dark_text_default = 2131492890;
        public static final int common_signin_btn_dark_text_disabled = 2131492891;
        public static final int common_signin_btn_dark_text_focused = 2131492892;
        public static final int common_signin_btn_dark_text_pressed = 2131492893;
        public static final int common_signin_btn_default_background = 2131492894;
        public static final int common_signin_btn_light_text_default = 2131492895;
        public static final int common_signin_btn_light_text_disabled = 2131492896;
        public static final int common_signin_btn_light_text_focused = 2131492897;
        public static final int common_signin_btn_light_text_pressed = 2131492898;
        public static final int common_signin_btn_text_dark = 2131492902;
        public static final int common_signin_btn_text_light = 2131492903;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837631;
        public static final int common_ic_googleplayservices = 2130837632;
    }

    public static final class id {
        public static final int adjust_height = 2131558436;
        public static final int adjust_width = 2131558437;
        public static final int none = 2131558435;
        public static final int normal = 2131558407;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361793;
    }

    public static final class raw {
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131099781;
        public static final int auth_google_play_services_client_google_display_name = 2131099782;
        public static final int common_android_wear_notification_needs_update_text = 2131099678;
        public static final int common_android_wear_update_text = 2131099679;
        public static final int common_android_wear_update_title = 2131099680;
        public static final int common_google_play_services_api_unavailable_text = 2131099681;
        public static final int common_google_play_services_enable_button = 2131099682;
        public static final int common_google_play_services_enable_text = 2131099683;
        public static final int common_google_play_services_enable_title = 2131099684;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131099685;
        public static final int common_google_play_services_install_button = 2131099686;
        public static final int common_google_play_services_install_text_phone = 2131099687;
        public static final int common_google_play_services_install_text_tablet = 2131099688;
        public static final int common_google_play_services_install_title = 2131099689;
        public static final int common_google_play_services_invalid_account_text = 2131099690;
        public static final int common_google_play_services_invalid_account_title = 2131099691;
        public static final int common_google_play_services_needs_enabling_title = 2131099692;
        public static final int common_google_play_services_network_error_text = 2131099693;
        public static final int common_google_play_services_network_error_title = 2131099694;
        public static final int common_google_play_services_notification_needs_update_title = 2131099695;
        public static final int common_google_play_services_notification_ticker = 2131099696;
        public static final int common_google_play_services_sign_in_failed_text = 2131099697;
        public static final int common_google_play_services_sign_in_failed_title = 2131099698;
        public static final int common_google_play_services_unknown_issue = 2131099699;
        public static final int common_google_play_services_unsupported_text = 2131099700;
        public static final int common_google_play_services_unsupported_title = 2131099701;
        public static final int common_google_play_services_update_button = 2131099702;
        public static final int common_google_play_services_update_text = 2131099703;
        public static final int common_google_play_services_update_title = 2131099704;
        public static final int common_google_play_services_updating_text = 2131099705;
        public static final int common_google_play_services_updating_title = 2131099706;
        public static final int common_open_on_phone = 2131099707;
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = {
                2130772103, 2130772104, 2130772105
        };
    }
}
