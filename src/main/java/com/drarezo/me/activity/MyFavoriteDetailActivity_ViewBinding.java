/*
 * Copies the activity's views into its public fields by id and clears them again on unbind.
 * ButterKnife.bind in the activity constructs this class; the one-argument constructor searches
 * the window's decor view, while the two-argument one searches any given root. Each lookup is
 * required, so a missing view or one of the wrong type fails binding at once instead of leaving a
 * null field.
 */
package com.drarezo.me.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.session.widget.McAudioView;
import com.drarezo.session.widget.RichTextView;
import com.drarezo.widget.textview.McLinkTextView;
import com.branoro.connect.R;

public class MyFavoriteDetailActivity_ViewBinding implements Unbinder {
  public MyFavoriteDetailActivity target;

  @UiThread
  public MyFavoriteDetailActivity_ViewBinding(MyFavoriteDetailActivity target) {
    // Uses the whole window as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyFavoriteDetailActivity_ViewBinding(MyFavoriteDetailActivity target, View source) {
    this.target = target;

    // The description string names the field in the error thrown when the id is absent or the view
    // has another type.
    target.headImage = Utils.findRequiredViewAsType(source, R.id.head_image, "field 'headImage'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.name, "field 'name'", TextView.class);
    target.myFavDate = Utils.findRequiredViewAsType(source, R.id.my_fav_date, "field 'myFavDate'", TextView.class);
    target.myFavContent = Utils.findRequiredViewAsType(source, R.id.my_fav_content, "field 'myFavContent'", McLinkTextView.class);
    target.myFavImage = Utils.findRequiredViewAsType(source, R.id.my_fav_image, "field 'myFavImage'", ImageView.class);
    target.audioView = Utils.findRequiredViewAsType(source, com.branoro.out.css.R.id.audio_view, "field 'audioView'", McAudioView.class);
    target.myFavSource = Utils.findRequiredViewAsType(source, R.id.my_fav_source, "field 'myFavSource'", TextView.class);
    target.myFavRichText = Utils.findRequiredViewAsType(source, R.id.my_fav_rich_text, "field 'myFavRichText'", RichTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFavoriteDetailActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headImage = null;
    target.name = null;
    target.myFavDate = null;
    target.myFavContent = null;
    target.myFavImage = null;
    target.audioView = null;
    target.myFavSource = null;
    target.myFavRichText = null;
  }
}
