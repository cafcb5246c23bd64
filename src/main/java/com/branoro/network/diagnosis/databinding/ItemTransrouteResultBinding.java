/*
 * Binds the item_transroute_result layout, whose LinearLayout root must contain one
 * DiagnosisItemLayout with id item_route_result. inflate inflates it unattached, adds it to the
 * parent if asked, and calls bind. bind throws a NullPointerException naming that id if the view
 * is missing.
 */
package com.branoro.network.diagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.network.diagnosis.R;
import com.branoro.network.diagnosis.widget.DiagnosisItemLayout;

public final class ItemTransrouteResultBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final DiagnosisItemLayout itemRouteResult;

  public ItemTransrouteResultBinding(@NonNull LinearLayout rootView,
      @NonNull DiagnosisItemLayout itemRouteResult) {
    this.rootView = rootView;
    this.itemRouteResult = itemRouteResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout passed to bind.
    return rootView;
  }

  @NonNull
  public static ItemTransrouteResultBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the item's root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransrouteResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind gets the item root; attachToParent with a
    // null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_transroute_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransrouteResultBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.item_route_result;
      DiagnosisItemLayout itemRouteResult = rootView.findViewById(id);
      if (itemRouteResult == null) {
        break missingId;
      }

      // Throws ClassCastException if the root isn't a LinearLayout.
      return new ItemTransrouteResultBinding((LinearLayout) rootView, itemRouteResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
