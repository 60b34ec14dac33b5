/*
 * Binds the media_controller_tv layout, a BrightcoveControlBar root containing buttons, a
 * BrightcoveSeekBar and three TextViews for times, with the same fields as the non-TV controller
 * binding. bind looks up eleven children by id plus the root cast, and it yields an instance only
 * when all of them resolve; otherwise it throws naming the first missing id. rootView and
 * brightcoveControlBar refer to one object. Both inflate overloads funnel into bind, so there is
 * no path that returns a partly bound controller.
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

public final class MediaControllerTvBinding implements ViewBinding {
  @NonNull
  private final BrightcoveControlBar rootView;

  @NonNull
  public final Button audioTracks;

  /**
   * Holds the same object as rootView, since bind fills both from one cast of the root.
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

  private MediaControllerTvBinding(@NonNull BrightcoveControlBar rootView,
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
   * Detached inflation: no parent is given, so the caller must attach getRoot() somewhere.
   */
  @NonNull
  public static MediaControllerTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaControllerTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the inflated root; it joins parent
    // only below, and that needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.media_controller_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaControllerTvBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Before each lookup id is updated, so a break exits with id still set to the view that was
    // missing; lookups stop at the first miss.
    missingId: {
      id = R.id.audio_tracks;
      Button audioTracks = ViewBindings.findChildViewById(rootView, id);
      if (audioTracks == null) {
        break missingId;
      }

      // The root cast sits after the audio_tracks lookup, so a missing audio_tracks gives the
      // missing-id error, while a wrongly typed root gives ClassCastException before any later
      // child is checked.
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

      // The lookup result is assigned to a BrightcoveSeekBar, so another view class under seek_bar
      // throws ClassCastException rather than reaching the missing-id branch.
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

      return new MediaControllerTvBinding((BrightcoveControlBar) rootView, audioTracks,
          brightcoveControlBar, captions, currentTime, endTime, fastForward, mute, play, rewind,
          seekBar, timeSeparator, unMute);
    }
    // Turns the numeric id into its resource name so the error identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
