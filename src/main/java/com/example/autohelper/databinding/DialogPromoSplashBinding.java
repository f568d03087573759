/*
 * Binds a layout with a FrameLayout root, an ImageView and two TextViews, and exposes the root
 * twice: through getRoot and as the public splashRoot. bind looks up the image and both texts
 * under the root and throws a NullPointerException naming the first absent id; splashRoot needs no
 * lookup because it is the passed view itself.
 */
package com.example.autohelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.autohelper.R;

public final class DialogPromoSplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView splashImage;

  /**
   * The same object as rootView; it is set by casting the root, not by an id lookup.
   */
  @NonNull
  public final FrameLayout splashRoot;

  @NonNull
  public final TextView splashSkip;

  @NonNull
  public final TextView splashTitle;

  private DialogPromoSplashBinding(@NonNull FrameLayout rootView, @NonNull ImageView splashImage,
      @NonNull FrameLayout splashRoot, @NonNull TextView splashSkip, @NonNull TextView splashTitle) {
    this.rootView = rootView;
    this.splashImage = splashImage;
    this.splashRoot = splashRoot;
    this.splashSkip = splashSkip;
    this.splashTitle = splashTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPromoSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPromoSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_promo_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPromoSplashBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.splash_image;
      ImageView splashImage = ViewBindings.findChildViewById(rootView, id);
      if (splashImage == null) {
        break missingId;
      }

      // The root cast runs between the image and skip lookups, so a root that is not a FrameLayout
      // but has splash_image throws ClassCastException before splash_skip or splash_title are
      // checked.
      FrameLayout splashRoot = (FrameLayout) rootView;

      id = R.id.splash_skip;
      TextView splashSkip = ViewBindings.findChildViewById(rootView, id);
      if (splashSkip == null) {
        break missingId;
      }

      id = R.id.splash_title;
      TextView splashTitle = ViewBindings.findChildViewById(rootView, id);
      if (splashTitle == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as splashRoot.
      return new DialogPromoSplashBinding((FrameLayout) rootView, splashImage, splashRoot,
          splashSkip, splashTitle);
    }
    // The root is never looked up, so only splash_image, splash_skip or splash_title can appear in
    // this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
