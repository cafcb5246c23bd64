/*
 * Binds the views of the activity_network_diagnosis layout to typed fields. The inflate methods
 * inflate that layout without attaching it, add it to the given parent if asked, and pass the root
 * to bind. bind looks up eleven child views by id in a fixed order. It either builds the binding
 * from all of them or throws a NullPointerException that names the first id it could not find. The
 * fields are final, so a binding always refers to the views found at bind time.
 */
package com.branoro.network.diagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drarezo.widget.McButton;
import com.branoro.network.diagnosis.R;
import com.branoro.network.diagnosis.widget.DiagnosisItemLayout;

public final class ActivityNetworkDiagnosisBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final McButton btnDiagnosis;

  @NonNull
  public final DiagnosisItemLayout itemDnsStatus;

  @NonNull
  public final DiagnosisItemLayout itemNetworkStatus;

  @NonNull
  public final DiagnosisItemLayout itemProxyStatus;

  @NonNull
  public final ImageView ivStatus;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final RecyclerView traceRouteRv;

  @NonNull
  public final DiagnosisItemLayout transRouteStatus;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvDiagnosisContent;

  @NonNull
  public final TextView tvDiagnosisStatus;

  /**
   * Stores the given views as they are; bind is the path that checks that each one exists.
   */
  public ActivityNetworkDiagnosisBinding(@NonNull ConstraintLayout rootView,
      @NonNull McButton btnDiagnosis, @NonNull DiagnosisItemLayout itemDnsStatus,
      @NonNull DiagnosisItemLayout itemNetworkStatus,
      @NonNull DiagnosisItemLayout itemProxyStatus, @NonNull ImageView ivStatus,
      @NonNull NestedScrollView scrollContainer, @NonNull RecyclerView traceRouteRv,
      @NonNull DiagnosisItemLayout transRouteStatus, @NonNull TextView tvAppVersion,
      @NonNull TextView tvDiagnosisContent, @NonNull TextView tvDiagnosisStatus) {
    this.rootView = rootView;
    this.btnDiagnosis = btnDiagnosis;
    this.itemDnsStatus = itemDnsStatus;
    this.itemNetworkStatus = itemNetworkStatus;
    this.itemProxyStatus = itemProxyStatus;
    this.ivStatus = ivStatus;
    this.scrollContainer = scrollContainer;
    this.traceRouteRv = traceRouteRv;
    this.transRouteStatus = transRouteStatus;
    this.tvAppVersion = tvAppVersion;
    this.tvDiagnosisContent = tvDiagnosisContent;
    this.tvDiagnosisStatus = tvDiagnosisStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetworkDiagnosisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkDiagnosisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent, which is what bind needs; attaching is done afterwards by hand.
    View root = inflater.inflate(R.layout.activity_network_diagnosis, parent, false);
    // With attachToParent true and a null parent, this throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkDiagnosisBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block to the error path below; reaching the return
    // means every view was found.
    missingId: {
      // Lookups run in field order, so if several views are missing, only the first one, here
      // btn_diagnosis, is reported.
      id = R.id.btn_diagnosis;
      McButton btnDiagnosis = rootView.findViewById(id);
      if (btnDiagnosis == null) {
        break missingId;
      }

      id = R.id.item_dns_status;
      DiagnosisItemLayout itemDnsStatus = rootView.findViewById(id);
      if (itemDnsStatus == null) {
        break missingId;
      }

      id = R.id.item_network_status;
      DiagnosisItemLayout itemNetworkStatus = rootView.findViewById(id);
      if (itemNetworkStatus == null) {
        break missingId;
      }

      id = R.id.item_proxy_status;
      DiagnosisItemLayout itemProxyStatus = rootView.findViewById(id);
      if (itemProxyStatus == null) {
        break missingId;
      }

      id = R.id.iv_status;
      ImageView ivStatus = rootView.findViewById(id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      NestedScrollView scrollContainer = rootView.findViewById(id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.traceRouteRv;
      RecyclerView traceRouteRv = rootView.findViewById(id);
      if (traceRouteRv == null) {
        break missingId;
      }

      id = R.id.trans_route_status;
      DiagnosisItemLayout transRouteStatus = rootView.findViewById(id);
      if (transRouteStatus == null) {
        break missingId;
      }

      id = R.id.tv_app_version;
      TextView tvAppVersion = rootView.findViewById(id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tv_diagnosis_content;
      TextView tvDiagnosisContent = rootView.findViewById(id);
      if (tvDiagnosisContent == null) {
        break missingId;
      }

      id = R.id.tv_diagnosis_status;
      TextView tvDiagnosisStatus = rootView.findViewById(id);
      if (tvDiagnosisStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root isn't a ConstraintLayout.
      return new ActivityNetworkDiagnosisBinding((ConstraintLayout) rootView, btnDiagnosis,
          itemDnsStatus, itemNetworkStatus, itemProxyStatus, ivStatus, scrollContainer,
          traceRouteRv, transRouteStatus, tvAppVersion, tvDiagnosisContent, tvDiagnosisStatus);
    }
    // getResourceName gives the full name, in package:type/entry form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
