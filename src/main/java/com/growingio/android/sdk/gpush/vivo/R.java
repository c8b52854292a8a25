package com.growingio.android.sdk.gpush.vivo;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int gtouch_btn_dialog_error = 0x7f0800f9;

    public static final int gtouch_btn_dialog_error_upload = 0x7f0800fa;

    public static final int gtouch_close = 0x7f0800fb;

    public static final int gtouch_preview_error = 0x7f0800fc;

    public static final int gtouch_register_error = 0x7f0800fd;

    private drawable() {}
  }

  public static final class id {
    public static final int gtouch_btn_dialog_copy = 0x7f0a018e;

    public static final int gtouch_btn_dialog_error_info = 0x7f0a018f;

    public static final int gtouch_btn_dialog_upload = 0x7f0a0190;

    public static final int gtouch_iv_dialog_close = 0x7f0a0191;

    public static final int gtouch_iv_dialog_error_img = 0x7f0a0192;

    public static final int gtouch_ll_dialog_error_log = 0x7f0a0193;

    public static final int gtouch_ll_dialog_error_msg = 0x7f0a0194;

    public static final int gtouch_tv_dialog_error_log = 0x7f0a0195;

    public static final int gtouch_tv_dialog_error_message = 0x7f0a0196;

    public static final int gtouch_tv_dialog_title = 0x7f0a0197;

    private id() {}
  }

  public static final class layout {
    public static final int dialog_register_error = 0x7f0d004d;

    private layout() {}
  }

  public static final class string {
    public static final int gtouch_btn_scan_dialog_copy = 0x7f1100e0;

    public static final int gtouch_btn_scan_dialog_log = 0x7f1100e1;

    public static final int gtouch_btn_scan_dialog_upload = 0x7f1100e2;

    public static final int gtouch_tv_scan_dialog_default = 0x7f1100e3;

    private string() {}
  }

  public static final class style {
    public static final int GTouch_Dialog_Transparent = 0x7f1200f7;

    private style() {}
  }
}
