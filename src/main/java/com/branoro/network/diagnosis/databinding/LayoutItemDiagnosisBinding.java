/*
 * Binds the layout_item_diagnosis layout, a ConstraintLayout holding a status image, title,
 * content and loading texts, plus a Barrier and a Space as layout helpers. inflate inflates it
 * unattached, adds it to the parent if asked, then calls bind. bind looks up six views by id in
 * field order and throws a NullPointerException naming the first one missing. The Barrier and
 * Space must therefore be present with their ids too.
 */
package com.branoro.network.diagnosis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.branoro.network.diagnosis.R;

public final class LayoutItemDiagnosisBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A constraint helper, yet it is still found through findViewById and is required like the
   * others.
   */
  @NonNull
  public final Barrier barrierRight;

  @NonNull
  public final ImageView ivDiagnosisStatus;

  /**
   * Space draws nothing, but it is still a required view in bind.
   */
  @NonNull
  public final Space spaceContentRight;

  @NonNull
  public final TextView tvDiagnosisContent;

  @NonNull
  public final TextView tvDiagnosisLoading;

  @NonNull
  public final TextView tvDiagnosisTitle;

  public LayoutItemDiagnosisBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierRight, @NonNull ImageView ivDiagnosisStatus,
      @NonNull Space spaceContentRight, @NonNull TextView tvDiagnosisContent,
      @NonNull TextView tvDiagnosisLoading, @NonNull TextView tvDiagnosisTitle) {
    this.rootView = rootView;
    this.barrierRight = barrierRight;
    this.ivDiagnosisStatus = ivDiagnosisStatus;
    this.spaceContentRight = spaceContentRight;
    this.tvDiagnosisContent = tvDiagnosisContent;
    this.tvDiagnosisLoading = tvDiagnosisLoading;
    this.tvDiagnosisTitle = tvDiagnosisTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemDiagnosisBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemDiagnosisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind gets the item root; attachToParent with a
    // null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_item_diagnosis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemDiagnosisBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks to the error path below; reaching the return means all six views were
    // found.
    missingId: {
      id = R.id.barrier_right;
      Barrier barrierRight = rootView.findViewById(id);
      if (barrierRight == null) {
        break missingId;
      }

      id = R.id.iv_diagnosis_status;
      ImageView ivDiagnosisStatus = rootView.findViewById(id);
      if (ivDiagnosisStatus == null) {
        break missingId;
      }

      id = R.id.space_content_right;
      Space spaceContentRight = rootView.findViewById(id);
      if (spaceContentRight == null) {
        break missingId;
      }

      id = R.id.tv_diagnosis_content;
      TextView tvDiagnosisContent = rootView.findViewById(id);
      if (tvDiagnosisContent == null) {
        break missingId;
      }

      id = R.id.tv_diagnosis_loading;
      TextView tvDiagnosisLoading = rootView.findViewById(id);
      if (tvDiagnosisLoading == null) {
        break missingId;
      }

      id = R.id.tv_diagnosis_title;
      TextView tvDiagnosisTitle = rootView.findViewById(id);
      if (tvDiagnosisTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root isn't a ConstraintLayout.
      return new LayoutItemDiagnosisBinding((ConstraintLayout) rootView, barrierRight,
          ivDiagnosisStatus, spaceContentRight, tvDiagnosisContent, tvDiagnosisLoading,
          tvDiagnosisTitle);
    }
    // getResourceName gives the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
