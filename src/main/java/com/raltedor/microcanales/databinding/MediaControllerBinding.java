/*
 * Binds the media_controller layout, whose root is a BrightcoveControlBar holding buttons, a
 * BrightcoveSeekBar and three TextViews for times. bind looks up eleven children by id and also
 * casts the root itself, and it returns an instance only when every child exists. The root appears
 * twice, as getRoot() and as brightcoveControlBar, and both are the same object. Each inflate
 * overload ends in bind, so a caller never receives a partly bound controller.
 */
package com.raltedor.microcanales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltedor.microcanales.R;
import com.brightcove.player.mediacontroller.BrightcoveControlBar;
import com.brightcove.player.mediacontroller.BrightcoveSeekBar;

public final class MediaControllerBinding implements ViewBinding {
  @NonNull
  private final BrightcoveControlBar rootView;

  @NonNull
  public final Button audioTracks;

  /**
   * Holds the same object as rootView; both come from casting the root in bind.
   */
  @NonNull
  public final BrightcoveControlBar brightcoveControlBar;

  @NonNull
  public final Button captions;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final Button fastForward;

  @NonNull
  public final Button mute;

  @NonNull
  public final Button play;

  @NonNull
  public final Button rewind;

  @NonNull
  public final BrightcoveSeekBar seekBar;

  @NonNull
  public final TextView timeSeparator;

  @NonNull
  public final Button unMute;

  private MediaControllerBinding(@NonNull BrightcoveControlBar rootView,
      @NonNull Button audioTracks, @NonNull BrightcoveControlBar brightcoveControlBar,
      @NonNull Button captions, @NonNull TextView currentTime, @NonNull TextView endTime,
      @NonNull Button fastForward, @NonNull Button mute, @NonNull Button play,
      @NonNull Button rewind, @NonNull BrightcoveSeekBar seekBar,
      @NonNull TextView timeSeparator, @NonNull Button unMute) {
    this.rootView = rootView;
    this.audioTracks = audioTracks;
    this.brightcoveControlBar = brightcoveControlBar;
    this.captions = captions;
    this.currentTime = currentTime;
    this.endTime = endTime;
    this.fastForward = fastForward;
    this.mute = mute;
    this.play = play;
    this.rewind = rewind;
    this.seekBar = seekBar;
    this.timeSeparator = timeSeparator;
    this.unMute = unMute;
  }

  @Override
  @NonNull
  public BrightcoveControlBar getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching; the caller adds getRoot() to a layout itself.
   */
  @NonNull
  public static MediaControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the new root; attaching happens below,
    // and attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.media_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaControllerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a break leaves it naming the first view not found; later
    // lookups never run and the exception reports only that one.
    missingId: {
      id = R.id.audio_tracks;
      Button audioTracks = ViewBindings.findChildViewById(rootView, id);
      if (audioTracks == null) {
        break missingId;
      }

      // The root is cast between the first and second lookups. A missing audio_tracks is reported
      // as a missing id, but a root that is not a BrightcoveControlBar then fails with
      // ClassCastException before the remaining children are checked.
      BrightcoveControlBar brightcoveControlBar = (BrightcoveControlBar) rootView;

      id = R.id.captions;
      Button captions = ViewBindings.findChildViewById(rootView, id);
      if (captions == null) {
        break missingId;
      }

      id = R.id.current_time;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.end_time;
      TextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.fast_forward;
      Button fastForward = ViewBindings.findChildViewById(rootView, id);
      if (fastForward == null) {
        break missingId;
      }

      id = R.id.mute;
      Button mute = ViewBindings.findChildViewById(rootView, id);
      if (mute == null) {
        break missingId;
      }

      id = R.id.play;
      Button play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.rewind;
      Button rewind = ViewBindings.findChildViewById(rootView, id);
      if (rewind == null) {
        break missingId;
      }

      // The generic lookup result is assigned to a BrightcoveSeekBar, so a view of another class
      // under this id fails with ClassCastException instead of a missing-id error.
      id = R.id.seek_bar;
      BrightcoveSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.time_separator;
      TextView timeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (timeSeparator == null) {
        break missingId;
      }

      id = R.id.un_mute;
      Button unMute = ViewBindings.findChildViewById(rootView, id);
      if (unMute == null) {
        break missingId;
      }

      return new MediaControllerBinding((BrightcoveControlBar) rootView, audioTracks,
          brightcoveControlBar, captions, currentTime, endTime, fastForward, mute, play, rewind,
          seekBar, timeSeparator, unMute);
    }
    // Converts the numeric id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
