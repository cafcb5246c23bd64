/*
 * Assigns MeetingInfoFragment's thirteen view fields from an inflated layout and sets them back to
 * null on unbind. The constructor must run with the fragment's root view before afterViews touches
 * any field. Because unbind nulls target first, it can succeed once; a second call throws
 * IllegalStateException.
 */
package com.branoro.schedule.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.branoro.schedule.R;

import binding.util.ViewUtils2;

public class MeetingInfoFragment_ViewBinding implements Unbinder {
  public MeetingInfoFragment target;

  /**
   * Each lookup names its field in the message string, so a missing id reports which field failed.
   * empty_tv and scrollView are plain View fields and are looked up without a type.
   */
  @UiThread
  public MeetingInfoFragment_ViewBinding(MeetingInfoFragment target, View source) {
    this.target = target;

    target.docSubject = ViewUtils2.findRequiredViewAsType(source, R.id.docSubject, "field 'docSubject'", TextView.class);
    target.fdDetails = ViewUtils2.findRequiredViewAsType(source, R.id.fdDetails, "field 'fdDetails'", TextView.class);
    target.fdPlace = ViewUtils2.findRequiredViewAsType(source, R.id.fdPlace, "field 'fdPlace'", TextView.class);
    target.startTimeTv = ViewUtils2.findRequiredViewAsType(source, R.id.startTimeTv, "field 'startTimeTv'", TextView.class);
    target.endTimeTv = ViewUtils2.findRequiredViewAsType(source, R.id.endTimeTv, "field 'endTimeTv'", TextView.class);
    target.rePeatTv = ViewUtils2.findRequiredViewAsType(source, R.id.rePeatTv, "field 'rePeatTv'", TextView.class);
    target.tv_compere = ViewUtils2.findRequiredViewAsType(source, R.id.tv_compere, "field 'tv_compere'", TextView.class);
    target.tv_copyTo = ViewUtils2.findRequiredViewAsType(source, R.id.tv_copyTo, "field 'tv_copyTo'", TextView.class);
    target.empty_tv = ViewUtils2.findRequiredView(source, R.id.empty_tv, "field 'empty_tv'");
    target.scrollView = ViewUtils2.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.selected_players = ViewUtils2.findRequiredViewAsType(source, R.id.selected_players, "field 'selected_players'", RecyclerView.class);
    target.tv_remind = ViewUtils2.findRequiredViewAsType(source, R.id.tv_remind, "field 'tv_remind'", TextView.class);
    target.tv_players = ViewUtils2.findRequiredViewAsType(source, R.id.tv_players, "field 'tv_players'", TextView.class);
  }

  /**
   * Clears every field that the constructor set, so the fragment keeps no view references after
   * unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
    MeetingInfoFragment target = this.target;
    // A null target means unbind already ran; the exception stops a second clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.docSubject = null;
    target.fdDetails = null;
    target.fdPlace = null;
    target.startTimeTv = null;
    target.endTimeTv = null;
    target.rePeatTv = null;
    target.tv_compere = null;
    target.tv_copyTo = null;
    target.empty_tv = null;
    target.scrollView = null;
    target.selected_players = null;
    target.tv_remind = null;
    target.tv_players = null;
  }
}
