/*
 * Wraps an inflated layout_bento_grid view tree and exposes its root FrameLayout and five child
 * views as non-null fields. Callers either use one of the two inflate methods or pass an existing
 * view to bind, and both paths end in bind. bind looks up each child by id and builds the binding
 * only when all five are found. Otherwise it throws with the resource name of the first view it
 * could not find, so a missing id fails when the binding is created rather than later when a field
 * is used.
 */
package com.example.awaazadmain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.awaazadmain.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Typed view references for one layout_bento_grid layout, the last-played card of the home screen.
 */
public final class LayoutBentoGridBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, which returns the narrower FrameLayout type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBentoPlay;

  @NonNull
  public final MaterialCardView cardLastPlayedLarge;

  @NonNull
  public final ImageView ivBentoMain;

  @NonNull
  public final ProgressBar pbBentoProgress;

  @NonNull
  public final TextView tvBentoTitle;

  private LayoutBentoGridBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBentoPlay,
      @NonNull MaterialCardView cardLastPlayedLarge, @NonNull ImageView ivBentoMain,
      @NonNull ProgressBar pbBentoProgress, @NonNull TextView tvBentoTitle) {
    this.rootView = rootView;
    this.btnBentoPlay = btnBentoPlay;
    this.cardLastPlayedLarge = cardLastPlayedLarge;
    this.ivBentoMain = ivBentoMain;
    this.pbBentoProgress = pbBentoProgress;
    this.tvBentoTitle = tvBentoTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBentoGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached view: with no parent, the root's layout parameters are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBentoGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the returned View is this layout's root and not the
    // parent, which is what bind needs; attaching is then done by hand.
    View root = inflater.inflate(R.layout.layout_bento_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBentoGridBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnBentoPlay;
      ImageButton btnBentoPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnBentoPlay == null) {
        break missingId;
      }

      id = R.id.cardLastPlayedLarge;
      MaterialCardView cardLastPlayedLarge = ViewBindings.findChildViewById(rootView, id);
      if (cardLastPlayedLarge == null) {
        break missingId;
      }

      id = R.id.ivBentoMain;
      ImageView ivBentoMain = ViewBindings.findChildViewById(rootView, id);
      if (ivBentoMain == null) {
        break missingId;
      }

      id = R.id.pbBentoProgress;
      ProgressBar pbBentoProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbBentoProgress == null) {
        break missingId;
      }

      id = R.id.tvBentoTitle;
      TextView tvBentoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBentoTitle == null) {
        break missingId;
      }

      // The root must be a FrameLayout; an include of this layout keeps that root.
      return new LayoutBentoGridBinding((FrameLayout) rootView, btnBentoPlay, cardLastPlayedLarge,
          ivBentoMain, pbBentoProgress, tvBentoTitle);
    }
    // Reached only through a break, so id still holds the last id looked up. For example, if the
    // first three views exist but the progress bar does not, id is R.id.pbBentoProgress and its
    // full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
