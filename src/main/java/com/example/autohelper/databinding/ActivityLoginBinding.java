/*
 * Keeps direct references to the fifteen child views of the login layout so callers reach them
 * without their own id lookups. inflate builds the tree from R.layout.activity_login and hands its
 * root to bind, which finds each view by id, stops at the first one absent, and only then runs the
 * private constructor. Every field is final and set once, so a binding always matches the tree it
 * was built from; inflating again gives a new tree and a new binding rather than updating this
 * one.
 */
package com.example.autohelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.autohelper.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implementing ViewBinding lets code that handles any binding ask it for its top view through
 * getRoot.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The top view of the inflated layout, typed ScrollView because bind casts the passed view to
   * it; only getRoot exposes it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAction;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final MaterialCardView cardError;

  @NonNull
  public final MaterialCardView cardLogin;

  @NonNull
  public final TextInputEditText etUid;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final TextInputLayout tilUid;

  @NonNull
  public final TextView tvErrorDetail;

  @NonNull
  public final TextView tvErrorTitle;

  @NonNull
  public final TextView tvExpireInfo;

  @NonNull
  public final TextView tvStatusMessage;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTrialHint;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so bind is the only caller and every argument has already been found in the tree
   * before any field is set.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnAction,
      @NonNull MaterialButton btnRetry, @NonNull MaterialCardView cardError,
      @NonNull MaterialCardView cardLogin, @NonNull TextInputEditText etUid,
      @NonNull ImageView ivAppIcon, @NonNull ProgressBar progressLoading,
      @NonNull TextInputLayout tilUid, @NonNull TextView tvErrorDetail,
      @NonNull TextView tvErrorTitle, @NonNull TextView tvExpireInfo,
      @NonNull TextView tvStatusMessage, @NonNull TextView tvSubtitle, @NonNull TextView tvTrialHint,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnRetry = btnRetry;
    this.cardError = cardError;
    this.cardLogin = cardLogin;
    this.etUid = etUid;
    this.ivAppIcon = ivAppIcon;
    this.progressLoading = progressLoading;
    this.tilUid = tilUid;
    this.tvErrorDetail = tvErrorDetail;
    this.tvErrorTitle = tvErrorTitle;
    this.tvExpireInfo = tvExpireInfo;
    this.tvStatusMessage = tvStatusMessage;
    this.tvSubtitle = tvSubtitle;
    this.tvTrialHint = tvTrialHint;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent-derived layout params and stays
   * unattached; the caller must place getRoot() into a hierarchy.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, since addView is then called on it.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it; attachToRoot stays
    // false so the call returns the layout's own root, which bind needs, rather than the parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each break skips the return and lands on the error code below with id still set to the
    // failed lookup; reaching the return means every view was found.
    missingId: {
      // Lookups run in the fixed order below, so when btn_action and tv_version are both absent
      // the message names btn_action.
      id = R.id.btn_action;
      // findChildViewById searches the root's descendants, not the root itself, and returns the
      // first match if an id occurs more than once.
      MaterialButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.card_error;
      MaterialCardView cardError = ViewBindings.findChildViewById(rootView, id);
      if (cardError == null) {
        break missingId;
      }

      id = R.id.card_login;
      MaterialCardView cardLogin = ViewBindings.findChildViewById(rootView, id);
      if (cardLogin == null) {
        break missingId;
      }

      id = R.id.et_uid;
      TextInputEditText etUid = ViewBindings.findChildViewById(rootView, id);
      if (etUid == null) {
        break missingId;
      }

      id = R.id.iv_app_icon;
      ImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.til_uid;
      TextInputLayout tilUid = ViewBindings.findChildViewById(rootView, id);
      if (tilUid == null) {
        break missingId;
      }

      id = R.id.tv_error_detail;
      TextView tvErrorDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorDetail == null) {
        break missingId;
      }

      id = R.id.tv_error_title;
      TextView tvErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTitle == null) {
        break missingId;
      }

      id = R.id.tv_expire_info;
      TextView tvExpireInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvExpireInfo == null) {
        break missingId;
      }

      id = R.id.tv_status_message;
      TextView tvStatusMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusMessage == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_trial_hint;
      TextView tvTrialHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTrialHint == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all fifteen lookups pass, so a root of another type
      // fails with ClassCastException, not the missing-view error.
      return new ActivityLoginBinding((ScrollView) rootView, btnAction, btnRetry, cardError,
          cardLogin, etUid, ivAppIcon, progressLoading, tilUid, tvErrorDetail, tvErrorTitle,
          tvExpireInfo, tvStatusMessage, tvSubtitle, tvTrialHint, tvVersion);
    }
    // getResourceName yields the package:type/entry form, so a missing et_uid gives a message
    // ending in :id/et_uid.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever holds a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
