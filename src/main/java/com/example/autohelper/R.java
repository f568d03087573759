package com.example.autohelper;

public final class R {
  private R() {}

  public static final class color {
    public static int gray = 2131034205;

    public static int green = 2131034206;

    public static int on_primary = 2131034862;

    public static int on_primary_container = 2131034863;

    public static int primary = 2131034864;

    public static int primary_container = 2131034865;

    public static int red = 2131034874;

    private color() {}
  }

  public static final class drawable {
    public static int banner_gradient_bottom = 2131165305;

    public static int banner_gradient_top = 2131165306;

    public static int ic_swipe = 2131165338;

    public static int ic_touch = 2131165339;

    public static int indicator_circle = 2131165340;

    private drawable() {}
  }

  public static final class id {
    public static int bottom_banner_pager = 2131230814;

    public static int bottom_nav = 2131230815;

    public static int btnOpenAccessibility = 2131230820;

    public static int btnPickClickCoordinate = 2131230821;

    public static int btnStart = 2131230822;

    public static int btnStop = 2131230823;

    public static int btn_action = 2131230824;

    public static int btn_retry = 2131230825;

    public static int card_error = 2131230830;

    public static int card_login = 2131230831;

    public static int content_frame = 2131230857;

    public static int content_native = 2131230858;

    public static int etIntervalClick = 2131230911;

    public static int etIntervalSwipe = 2131230912;

    public static int et_app_filter = 2131230913;

    public static int et_uid = 2131230914;

    public static int fl_bottom_banner = 2131230929;

    public static int fl_top_banner = 2131230930;

    public static int indicatorService = 2131230961;

    public static int iv_app_icon = 2131230967;

    public static int list_apps = 2131230979;

    public static int nav_assistant = 2131231041;

    public static int nav_coupon = 2131231042;

    public static int progress_loading = 2131231098;

    public static int rbDoubleClick = 2131231101;

    public static int rbSingleClick = 2131231102;

    public static int rbSwipeDown = 2131231103;

    public static int rbSwipeLeft = 2131231104;

    public static int rbSwipeRight = 2131231105;

    public static int rbSwipeUp = 2131231106;

    public static int splash_image = 2131231156;

    public static int splash_root = 2131231157;

    public static int splash_skip = 2131231158;

    public static int splash_title = 2131231159;

    public static int til_uid = 2131231211;

    public static int toolbar = 2131231217;

    public static int top_banner_pager = 2131231220;

    public static int tvClickPositionStatus = 2131231230;

    public static int tvServiceStatus = 2131231231;

    public static int tvTargetApp = 2131231232;

    public static int tv_app_name = 2131231233;

    public static int tv_app_pkg = 2131231234;

    public static int tv_error_detail = 2131231235;

    public static int tv_error_title = 2131231236;

    public static int tv_expire_info = 2131231237;

    public static int tv_status_message = 2131231238;

    public static int tv_subtitle = 2131231239;

    public static int tv_trial_hint = 2131231240;

    public static int tv_version = 2131231241;

    public static int web_coupon = 2131231256;

    private id() {}
  }

  public static final class layout {
    public static int activity_login = 2131427356;

    public static int activity_main = 2131427357;

    public static int dialog_app_item = 2131427374;

    public static int dialog_app_picker = 2131427375;

    public static int dialog_promo_splash = 2131427376;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_menu = 2131558400;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;

    private mipmap() {}
  }

  public static final class string {
    public static int accessibility_service_description = 2131755035;

    public static int app_name = 2131755037;

    private string() {}
  }

  public static final class style {
    public static int Theme_AutoHelper = 2131821089;

    private style() {}
  }

  public static final class xml {
    public static int accessibility_service_config = 2131951616;

    public static int file_paths = 2131951617;

    private xml() {}
  }
}
