/*
 * Binds a layout whose LinearLayout root holds a text input and a ListView. Every instance passes
 * through bind, which requires both views under the root and reports the first missing one by
 * resource name in a NullPointerException; inflate only creates the tree from
 * R.layout.dialog_app_picker and optionally adds it to a parent before binding.
 */
package com.example.autohelper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.autohelper.R;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogAppPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etAppFilter;

  @NonNull
  public final ListView listApps;

  private DialogAppPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etAppFilter, @NonNull ListView listApps) {
    this.rootView = rootView;
    this.etAppFilter = etAppFilter;
    this.listApps = listApps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false regardless of attachToParent, so root is the layout's own
    // LinearLayout, which bind casts at the end.
    View root = inflater.inflate(R.layout.dialog_app_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppPickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // et_app_filter is checked before list_apps, so with both absent the message names
      // et_app_filter.
      id = R.id.et_app_filter;
      TextInputEditText etAppFilter = ViewBindings.findChildViewById(rootView, id);
      if (etAppFilter == null) {
        break missingId;
      }

      // Only the view is found; no adapter is set, so the list's contents are left to the caller.
      id = R.id.list_apps;
      ListView listApps = ViewBindings.findChildViewById(rootView, id);
      if (listApps == null) {
        break missingId;
      }

      return new DialogAppPickerBinding((LinearLayout) rootView, etAppFilter, listApps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
