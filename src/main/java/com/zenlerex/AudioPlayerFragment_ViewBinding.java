/*
 * Connects an AudioPlayerFragment to the views of its inflated layout, and later disconnects it.
 * The constructor looks up each view by id under the source view and casts it into the matching
 * fragment field. For clickable views it also installs a debouncing click listener that calls a
 * fragment method. It then loads four play and pause drawables from the source view's context.
 * Each clicked view is also kept in a field of this class so that unbind can detach its listener.
 * unbind works once after construction, and a second call throws.
 */
package com.zenlerex;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aotasoft.taggroup.TagGroup;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wang.avi.AVLoadingIndicatorView;

public class AudioPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views. unbind sets it to null, and that null is how a second unbind
   * call is detected.
   */
  private AudioPlayerFragment target;

  /**
   * Views that carry click listeners are kept here, apart from the fragment's fields, so unbind
   * can still reach them to clear their listeners after it has nulled the fragment's references.
   */
  private View view7f090040;

  private View view7f0900e8;

  private View view7f0900ed;

  private View view7f090117;

  private View view7f090057;

  private View view7f090090;

  private View view7f090089;

  private View view7f090088;

  private View view7f090047;

  /**
   * Every lookup is required: if an id is missing under source or a view has the wrong type,
   * ButterKnife's Utils throws with the quoted description naming the field, and construction
   * stops at that view.
   */
  public AudioPlayerFragment_ViewBinding(final AudioPlayerFragment target, View source) {
    this.target = target;

    View view;
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", SimpleDraweeView.class);
    // findRequiredView followed by castView is used here instead of findRequiredViewAsType because
    // the same view also needs a click listener and a saved reference.
    view = Utils.findRequiredView(source, R.id.collapse, "field 'collapse' and method 'collapse'");
    target.collapse = Utils.castView(view, R.id.collapse, "field 'collapse'", AppCompatImageButton.class);
    view7f090040 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a fast double tap reaches the
    // fragment method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collapse();
      }
    });
    target.trackTitle = Utils.findRequiredViewAsType(source, R.id.track_title, "field 'trackTitle'", AppCompatTextView.class);
    target.trackSubTitle = Utils.findRequiredViewAsType(source, R.id.track_sub_title, "field 'trackSubTitle'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.play_pause, "field 'playPauseButton' and method 'playPause'");
    target.playPauseButton = Utils.castView(view, R.id.play_pause, "field 'playPauseButton'", AppCompatImageButton.class);
    view7f0900e8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playPause();
      }
    });
    // This view shares the playPause handler with play_pause, and the call carries no argument, so
    // the fragment cannot tell which of the two buttons was pressed.
    view = Utils.findRequiredView(source, R.id.prime_play_pause, "field 'primePlayPauseButton' and method 'playPause'");
    target.primePlayPauseButton = Utils.castView(view, R.id.prime_play_pause, "field 'primePlayPauseButton'", AppCompatImageButton.class);
    view7f0900ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playPause();
      }
    });
    target.progessTextView = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progessTextView'", AppCompatTextView.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading_message, "field 'loading'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'share'");
    target.share = Utils.castView(view, R.id.share, "field 'share'", AppCompatImageButton.class);
    view7f090117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    view = Utils.findRequiredView(source, R.id.download, "field 'download' and method 'download'");
    target.download = Utils.castView(view, R.id.download, "field 'download'", AppCompatImageButton.class);
    view7f090057 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.download();
      }
    });
    view = Utils.findRequiredView(source, R.id.like, "field 'likeButton' and method 'toggleLike'");
    target.likeButton = Utils.castView(view, R.id.like, "field 'likeButton'", AppCompatImageButton.class);
    view7f090090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.jump_forward, "field 'jumpForwardButton' and method 'jumpForward'");
    target.jumpForwardButton = Utils.castView(view, R.id.jump_forward, "field 'jumpForwardButton'", AppCompatImageButton.class);
    view7f090089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpForward();
      }
    });
    view = Utils.findRequiredView(source, R.id.jump_backward, "field 'jumpBackwardButton' and method 'jumpBackward'");
    target.jumpBackwardButton = Utils.castView(view, R.id.jump_backward, "field 'jumpBackwardButton'", AppCompatImageButton.class);
    view7f090088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpBackward();
      }
    });
    target.postCategoriesView = Utils.findRequiredViewAsType(source, R.id.topics, "field 'postCategoriesView'", TagGroup.class);
    // controls_container gets a listener but no fragment field, so only this class holds its
    // reference, for unbind.
    view = Utils.findRequiredView(source, R.id.controls_container, "method 'expand'");
    view7f090047 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.expand();
      }
    });
    // The drawables are resolved through the source view's context, so they follow that context's
    // theme and configuration.
    Context context = source.getContext();
    target.pauseBigDrawable = ContextCompat.getDrawable(context, R.drawable.ic_pause_circle_filled_60dp);
    target.playBigDrawable = ContextCompat.getDrawable(context, R.drawable.ic_play_circle_filled_60dp);
    target.pauseDrawable = ContextCompat.getDrawable(context, R.drawable.ic_pause_36dp);
    target.playDrawable = ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_36dp);
  }

  @Override
  public void unbind() {
    // target is copied to a local so that this.target can be nulled first, which marks the binding
    // as cleared before the fields are reset.
    AudioPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.collapse = null;
    target.trackTitle = null;
    target.trackSubTitle = null;
    target.playPauseButton = null;
    target.primePlayPauseButton = null;
    target.progessTextView = null;
    target.seekbar = null;
    target.avi = null;
    target.loading = null;
    target.share = null;
    target.download = null;
    target.likeButton = null;
    target.jumpForwardButton = null;
    target.jumpBackwardButton = null;
    target.postCategoriesView = null;

    // Removing each listener drops the anonymous listener's reference to the fragment, so these
    // views stop calling into a fragment whose view fields are now null.
    view7f090040.setOnClickListener(null);
    view7f090040 = null;
    view7f0900e8.setOnClickListener(null);
    view7f0900e8 = null;
    view7f0900ed.setOnClickListener(null);
    view7f0900ed = null;
    view7f090117.setOnClickListener(null);
    view7f090117 = null;
    view7f090057.setOnClickListener(null);
    view7f090057 = null;
    view7f090090.setOnClickListener(null);
    view7f090090 = null;
    view7f090089.setOnClickListener(null);
    view7f090089 = null;
    view7f090088.setOnClickListener(null);
    view7f090088 = null;
    view7f090047.setOnClickListener(null);
    view7f090047 = null;
  }
}
