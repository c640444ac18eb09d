package io.fenvarix.sdk;

public final class R {
    public static final class attr {
        public static final int cardBackgroundColor = 2130772017;
        public static final int cardCornerRadius = 2130772018;
        public static final int cardElevation = 2130772019;
        public static final int cardMaxElevation = 2130772020;
        public static final int cardPreventCornerOverlap = 2130772022;
        public static final int cardUseCompatPadding = 2130772021;
        public static final int contentPadding = 2130772023;
        public static final int contentPaddingBottom = 2130772027;
        public static final int contentPaddingLeft = 2130772024;
        public static final int contentPaddingRight = 2130772025;
        public static final int contentPaddingTop = 2130772026;
    }

    public static final class color {
        public static final int cardview_dark_background = 2131558419;
        public static final int cardview_light_background = 2131558420;
        public static final int cardview_shadow_end_color = 2131558421;
        public static final int cardview_shadow_start_color = 2131558422;
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131230800;
        public static final int cardview_default_elevation = 2131230801;
        public static final int cardview_default_radius = 2131230802;
    }

    public static final class drawable {
        public static final int arrow_bottom_new_new = 2130837565;
        public static final int arrow_left_new_new = 2130837566;
        public static final int arrow_ltop_new_new = 2130837567;
        public static final int arrow_right_new_new = 2130837568;
        public static final int bg_card_new_3 = 2130837569;
        public static final int card_background = 2130837571;
        public static final int close = 2130837574;
        public static final int ic_media_pause = 2130837652;
        public static final int ic_media_play = 2130837653;
    }

    public static final class id {
        public static final int ffwd = 2131624075;
        public static final int mediacontroller_progress = 2131624078;
        public static final int next = 2131624076;
        public static final int pause = 2131624074;
        public static final int prev = 2131624072;
        public static final int rew = 2131624073;
        public static final int time = 2131624079;
        public static final int time_current = 2131624077;
    }

    public static final class layout {
        public static final int controller_layout = 2130903072;
    }

    public static final class string {
        public static final int amazon_analytics_key = 2131165240;
        public static final int app_name_sdk = 2131165242;
        public static final int sdk_analytics_key = 2131165338;
        public static final int sdk_analytics_test_key = 2131165339;
        public static final int sdk_version = 2131165340;
        public static final int server_test_url = 2131165344;
        public static final int server_url = 2131165345;

    }

    public static final class style {
        public static final int CardView = 2131296432;
        public static final int CardView_Dark = 2131296433;
        public static final int CardView_Light = 2131296434;
    }

    public static final class styleable {
        public static final int[] CardView = new int[]{2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027};
        public static final int CardView_cardBackgroundColor = 0;
        public static final int CardView_cardCornerRadius = 1;
        public static final int CardView_cardElevation = 2;
        public static final int CardView_cardMaxElevation = 3;
        public static final int CardView_cardPreventCornerOverlap = 5;
        public static final int CardView_cardUseCompatPadding = 4;
        public static final int CardView_contentPadding = 6;
        public static final int CardView_contentPaddingBottom = 10;
        public static final int CardView_contentPaddingLeft = 7;
        public static final int CardView_contentPaddingRight = 8;
        public static final int CardView_contentPaddingTop = 9;
    }
}
