/*
 * View binding for the scan-plus fragment layout: inflate builds the view tree, and bind looks up
 * the torch CheckBox, giving callers typed access to the root RelativeLayout and that checkbox.
 */
package com.branoro.hmsscanplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.hmsscanplus.R;

public final class FragmentHmsScanPlusBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final CheckBox torchBtn;

  public FragmentHmsScanPlusBinding(@NonNull RelativeLayout root, @NonNull CheckBox torchBtn) {
    this.root = root;
    this.torchBtn = torchBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentHmsScanPlusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHmsScanPlusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false and added by hand afterwards; when attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_hms_scan_plus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHmsScanPlusBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block exits with break when the checkbox is absent, falling through to the
    // exception below, which names the missing id's resource; the root view is cast to
    // RelativeLayout, so any other root type throws ClassCastException.
    missingId: {
      id = R.id.torch_btn;
      CheckBox torchBtn = rootView.findViewById(id);
      if (torchBtn == null) {
        break missingId;
      }

      return new FragmentHmsScanPlusBinding((RelativeLayout) rootView, torchBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
