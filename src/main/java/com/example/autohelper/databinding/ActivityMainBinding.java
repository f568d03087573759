/*
 * Binds a layout with a LinearLayout root to twenty-six typed view references: two ViewPager2s, a
 * BottomNavigationView, four MaterialButtons, three FrameLayouts, a ScrollView, two text inputs, a
 * plain View, six RadioButtons, a MaterialToolbar, four TextViews and a WebView. Both inflate
 * overloads build the tree from R.layout.activity_main and end in bind, which must find every view
 * before the private constructor runs. A single missing id aborts the whole binding with a
 * NullPointerException naming that id, so a layout edit that drops or renames any of these views
 * fails at the first bind, not at the first use of the field.
 */
package com.example.autohelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.example.autohelper.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Its root is a LinearLayout, and bind casts the passed view to that type.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 bottomBannerPager;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final MaterialButton btnOpenAccessibility;

  @NonNull
  public final MaterialButton btnPickClickCoordinate;

  @NonNull
  public final MaterialButton btnStart;

  @NonNull
  public final MaterialButton btnStop;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final ScrollView contentNative;

  @NonNull
  public final TextInputEditText etIntervalClick;

  @NonNull
  public final TextInputEditText etIntervalSwipe;

  @NonNull
  public final FrameLayout flBottomBanner;

  @NonNull
  public final FrameLayout flTopBanner;

  /**
   * Typed as plain View, so any view class under that id satisfies the lookup, and callers get
   * only View's methods unless they cast.
   */
  @NonNull
  public final View indicatorService;

  @NonNull
  public final RadioButton rbDoubleClick;

  @NonNull
  public final RadioButton rbSingleClick;

  @NonNull
  public final RadioButton rbSwipeDown;

  @NonNull
  public final RadioButton rbSwipeLeft;

  @NonNull
  public final RadioButton rbSwipeRight;

  @NonNull
  public final RadioButton rbSwipeUp;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager2 topBannerPager;

  @NonNull
  public final TextView tvClickPositionStatus;

  @NonNull
  public final TextView tvServiceStatus;

  @NonNull
  public final TextView tvTargetApp;

  @NonNull
  public final TextView tvVersion;

  /**
   * The binding only holds this WebView; nothing here configures it or loads content into it.
   */
  @NonNull
  public final WebView webCoupon;

  /**
   * Takes the twenty-six views in field order after the root; since several parameters share a
   * type, the call in bind must keep this order, because a swap would still build and silently
   * exchange fields.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 bottomBannerPager,
      @NonNull BottomNavigationView bottomNav, @NonNull MaterialButton btnOpenAccessibility,
      @NonNull MaterialButton btnPickClickCoordinate, @NonNull MaterialButton btnStart,
      @NonNull MaterialButton btnStop, @NonNull FrameLayout contentFrame,
      @NonNull ScrollView contentNative, @NonNull TextInputEditText etIntervalClick,
      @NonNull TextInputEditText etIntervalSwipe, @NonNull FrameLayout flBottomBanner,
      @NonNull FrameLayout flTopBanner, @NonNull View indicatorService,
      @NonNull RadioButton rbDoubleClick, @NonNull RadioButton rbSingleClick,
      @NonNull RadioButton rbSwipeDown, @NonNull RadioButton rbSwipeLeft,
      @NonNull RadioButton rbSwipeRight, @NonNull RadioButton rbSwipeUp,
      @NonNull MaterialToolbar toolbar, @NonNull ViewPager2 topBannerPager,
      @NonNull TextView tvClickPositionStatus, @NonNull TextView tvServiceStatus,
      @NonNull TextView tvTargetApp, @NonNull TextView tvVersion, @NonNull WebView webCoupon) {
    this.rootView = rootView;
    this.bottomBannerPager = bottomBannerPager;
    this.bottomNav = bottomNav;
    this.btnOpenAccessibility = btnOpenAccessibility;
    this.btnPickClickCoordinate = btnPickClickCoordinate;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.contentFrame = contentFrame;
    this.contentNative = contentNative;
    this.etIntervalClick = etIntervalClick;
    this.etIntervalSwipe = etIntervalSwipe;
    this.flBottomBanner = flBottomBanner;
    this.flTopBanner = flTopBanner;
    this.indicatorService = indicatorService;
    this.rbDoubleClick = rbDoubleClick;
    this.rbSingleClick = rbSingleClick;
    this.rbSwipeDown = rbSwipeDown;
    this.rbSwipeLeft = rbSwipeLeft;
    this.rbSwipeRight = rbSwipeRight;
    this.rbSwipeUp = rbSwipeUp;
    this.toolbar = toolbar;
    this.topBannerPager = topBannerPager;
    this.tvClickPositionStatus = tvClickPositionStatus;
    this.tvServiceStatus = tvServiceStatus;
    this.tvTargetApp = tvTargetApp;
    this.tvVersion = tvVersion;
    this.webCoupon = webCoupon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attach.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout's own LinearLayout and
    // bind's cast holds; with the inflater attaching, the parent would come back instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // parent must be non-null here; addView runs before bind, so if bind then throws, the new tree
    // is already inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Succeeds only if all twenty-six ids are found below rootView and rootView is a LinearLayout.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each found view lives in a local declared inside this block, so none is visible after a
    // break; only id reaches the error path.
    missingId: {
      // Each result of findChildViewById is cast to the local's declared type on assignment, so a
      // view that exists under the id but has another class throws ClassCastException at its own
      // lookup instead of producing the missing-view message.
      id = R.id.bottom_banner_pager;
      ViewPager2 bottomBannerPager = ViewBindings.findChildViewById(rootView, id);
      if (bottomBannerPager == null) {
        break missingId;
      }

      id = R.id.bottom_nav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      // Resource names here mix camelCase (btnOpenAccessibility) and snake_case (bottom_nav) while
      // every field is camelCase, so a field's name does not show which form its id uses.
      id = R.id.btnOpenAccessibility;
      MaterialButton btnOpenAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenAccessibility == null) {
        break missingId;
      }

      id = R.id.btnPickClickCoordinate;
      MaterialButton btnPickClickCoordinate = ViewBindings.findChildViewById(rootView, id);
      if (btnPickClickCoordinate == null) {
        break missingId;
      }

      id = R.id.btnStart;
      MaterialButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btnStop;
      MaterialButton btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.content_native;
      ScrollView contentNative = ViewBindings.findChildViewById(rootView, id);
      if (contentNative == null) {
        break missingId;
      }

      id = R.id.etIntervalClick;
      TextInputEditText etIntervalClick = ViewBindings.findChildViewById(rootView, id);
      if (etIntervalClick == null) {
        break missingId;
      }

      id = R.id.etIntervalSwipe;
      TextInputEditText etIntervalSwipe = ViewBindings.findChildViewById(rootView, id);
      if (etIntervalSwipe == null) {
        break missingId;
      }

      id = R.id.fl_bottom_banner;
      FrameLayout flBottomBanner = ViewBindings.findChildViewById(rootView, id);
      if (flBottomBanner == null) {
        break missingId;
      }

      id = R.id.fl_top_banner;
      FrameLayout flTopBanner = ViewBindings.findChildViewById(rootView, id);
      if (flTopBanner == null) {
        break missingId;
      }

      // A lookup typed as plain View cannot fail on class, only on absence.
      id = R.id.indicatorService;
      View indicatorService = ViewBindings.findChildViewById(rootView, id);
      if (indicatorService == null) {
        break missingId;
      }

      // Six RadioButton lookups follow; as they share a type, exchanging two ids would still bind
      // and quietly swap the fields.
      id = R.id.rbDoubleClick;
      RadioButton rbDoubleClick = ViewBindings.findChildViewById(rootView, id);
      if (rbDoubleClick == null) {
        break missingId;
      }

      id = R.id.rbSingleClick;
      RadioButton rbSingleClick = ViewBindings.findChildViewById(rootView, id);
      if (rbSingleClick == null) {
        break missingId;
      }

      id = R.id.rbSwipeDown;
      RadioButton rbSwipeDown = ViewBindings.findChildViewById(rootView, id);
      if (rbSwipeDown == null) {
        break missingId;
      }

      id = R.id.rbSwipeLeft;
      RadioButton rbSwipeLeft = ViewBindings.findChildViewById(rootView, id);
      if (rbSwipeLeft == null) {
        break missingId;
      }

      id = R.id.rbSwipeRight;
      RadioButton rbSwipeRight = ViewBindings.findChildViewById(rootView, id);
      if (rbSwipeRight == null) {
        break missingId;
      }

      id = R.id.rbSwipeUp;
      RadioButton rbSwipeUp = ViewBindings.findChildViewById(rootView, id);
      if (rbSwipeUp == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_banner_pager;
      ViewPager2 topBannerPager = ViewBindings.findChildViewById(rootView, id);
      if (topBannerPager == null) {
        break missingId;
      }

      id = R.id.tvClickPositionStatus;
      TextView tvClickPositionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvClickPositionStatus == null) {
        break missingId;
      }

      id = R.id.tvServiceStatus;
      TextView tvServiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceStatus == null) {
        break missingId;
      }

      id = R.id.tvTargetApp;
      TextView tvTargetApp = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetApp == null) {
        break missingId;
      }

      // R.id.tv_version is also looked up by the login binding; both work because each search
      // stays inside its own root.
      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.web_coupon;
      WebView webCoupon = ViewBindings.findChildViewById(rootView, id);
      if (webCoupon == null) {
        break missingId;
      }

      // Reached only after all twenty-six checks pass; the LinearLayout cast is the last step that
      // can fail.
      return new ActivityMainBinding((LinearLayout) rootView, bottomBannerPager, bottomNav,
          btnOpenAccessibility, btnPickClickCoordinate, btnStart, btnStop, contentFrame,
          contentNative, etIntervalClick, etIntervalSwipe, flBottomBanner, flTopBanner,
          indicatorService, rbDoubleClick, rbSingleClick, rbSwipeDown, rbSwipeLeft, rbSwipeRight,
          rbSwipeUp, toolbar, topBannerPager, tvClickPositionStatus, tvServiceStatus, tvTargetApp,
          tvVersion, webCoupon);
    }
    // id still holds the value set just before the failed lookup, e.g. if every earlier view was
    // found but toolbar was not, the message ends in :id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception propagates to whichever inflate or bind call started the chain.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
