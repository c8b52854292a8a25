package com.growingio.android.sdk.gpush.xiaomi;

public final class R {
    private R() {
    }
    public static final class drawable {
        private drawable() {
        }
        public static final int gtouch_btn_dialog_error = 2131230969;
        public static final int gtouch_btn_dialog_error_upload = 2131230970;
        public static final int gtouch_close = 2131230971;
        public static final int gtouch_preview_error = 2131230972;
        public static final int gtouch_register_error = 2131230973;
    }
    public static final class id {
        private id() {
        }
        public static final int gtouch_btn_dialog_copy = 2131362190;
        public static final int gtouch_btn_dialog_error_info = 2131362191;
        public static final int gtouch_btn_dialog_upload = 2131362192;
        public static final int gtouch_iv_dialog_close = 2131362193;
        public static final int gtouch_iv_dialog_error_img = 2131362194;
        public static final int gtouch_ll_dialog_error_log = 2131362195;
        public static final int gtouch_ll_dialog_error_msg = 2131362196;
        public static final int gtouch_tv_dialog_error_log = 2131362197;
        public static final int gtouch_tv_dialog_error_message = 2131362198;
        public static final int gtouch_tv_dialog_title = 2131362199;
    }
    public static final class layout {
        private layout() {
        }
        public static final int dialog_register_error = 2131558477;
    }
    public static final class string {
        private string() {
        }
        public static final int gtouch_btn_scan_dialog_copy = 2131820768;
        public static final int gtouch_btn_scan_dialog_log = 2131820769;
        public static final int gtouch_btn_scan_dialog_upload = 2131820770;
        public static final int gtouch_tv_scan_dialog_default = 2131820771;
    }
    public static final class style {
        private style() {
        }
        public static final int GTouch_Dialog_Transparent = 2131886327;
    }
}
