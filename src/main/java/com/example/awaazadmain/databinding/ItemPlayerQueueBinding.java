/*
 * Gives a player queue row typed access to the five views of item_player_queue. inflate() inflates
 * the row and passes it to bind(). bind() looks up the five ids in order and builds the binding
 * only when all exist; otherwise it throws, naming the first missing one.
 */
package com.example.awaazadmain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.awaazadmain.R;

/**
 * Typed view references for one item_player_queue layout, a row of the player's queue.
 */
public final class ItemPlayerQueueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnQueuePlay;

  @NonNull
  public final ImageView ivQueueCover;

  @NonNull
  public final TextView tvQueueAuthor;

  @NonNull
  public final TextView tvQueuePlaying;

  @NonNull
  public final TextView tvQueueTitle;

  /**
   * Private, so every instance comes from bind() with all five views found.
   */
  private ItemPlayerQueueBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnQueuePlay,
      @NonNull ImageView ivQueueCover, @NonNull TextView tvQueueAuthor,
      @NonNull TextView tvQueuePlaying, @NonNull TextView tvQueueTitle) {
    this.rootView = rootView;
    this.btnQueuePlay = btnQueuePlay;
    this.ivQueueCover = ivQueueCover;
    this.tvQueueAuthor = tvQueueAuthor;
    this.tvQueuePlaying = tvQueuePlaying;
    this.tvQueueTitle = tvQueueTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlayerQueueBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the root's layout_ attributes are then not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlayerQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A RecyclerView adapter passes false, since the RecyclerView attaches item views itself.
    View root = inflater.inflate(R.layout.item_player_queue, parent, false);
    // With attachToParent set to true the parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlayerQueueBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break leaves it on the first missing view.
    missingId: {
      id = R.id.btnQueuePlay;
      ImageButton btnQueuePlay = ViewBindings.findChildViewById(rootView, id);
      if (btnQueuePlay == null) {
        break missingId;
      }

      id = R.id.ivQueueCover;
      ImageView ivQueueCover = ViewBindings.findChildViewById(rootView, id);
      if (ivQueueCover == null) {
        break missingId;
      }

      id = R.id.tvQueueAuthor;
      TextView tvQueueAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvQueueAuthor == null) {
        break missingId;
      }

      id = R.id.tvQueuePlaying;
      TextView tvQueuePlaying = ViewBindings.findChildViewById(rootView, id);
      if (tvQueuePlaying == null) {
        break missingId;
      }

      id = R.id.tvQueueTitle;
      TextView tvQueueTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQueueTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new ItemPlayerQueueBinding((LinearLayout) rootView, btnQueuePlay, ivQueueCover,
          tvQueueAuthor, tvQueuePlaying, tvQueueTitle);
    }
    // If tvQueueAuthor were absent, btnQueuePlay and ivQueueCover would have been found and the
    // message would end in "id/tvQueueAuthor"; later ids are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure comes at bind time rather than as a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
