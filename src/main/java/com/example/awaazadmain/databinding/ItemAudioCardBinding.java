/*
 * Gives typed field access to the ten views of the item_audio_card layout, whose root is a
 * MaterialCardView. inflate builds the tree and passes its root to bind. bind finds each view by
 * id in a fixed order and passes them to the private constructor when all are present. Otherwise
 * it throws, naming the first id that was not found.
 */
package com.example.awaazadmain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.awaazadmain.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.card.MaterialCardView;

public final class ItemAudioCardBinding implements ViewBinding {
  /**
   * Held as the card root. bind casts the received view to MaterialCardView, so a root of any
   * other class fails with ClassCastException, but only after the child lookups.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Also a MaterialCardView, but a child found by id under the root, distinct from the root card
   * itself; cardMiniCover is likewise.
   */
  @NonNull
  public final MaterialCardView btnFavorite;

  @NonNull
  public final ImageButton btnOptions;

  @NonNull
  public final MaterialCardView cardMiniCover;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final LinearLayout mfActionLayout;

  @NonNull
  public final ProgressBar pbContentProgress;

  @NonNull
  public final ShimmerFrameLayout shimmerView;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvTitle;

  private ItemAudioCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView btnFavorite, @NonNull ImageButton btnOptions,
      @NonNull MaterialCardView cardMiniCover, @NonNull ImageView ivCover,
      @NonNull LinearLayout mfActionLayout, @NonNull ProgressBar pbContentProgress,
      @NonNull ShimmerFrameLayout shimmerView, @NonNull TextView tvAuthor,
      @NonNull TextView tvDuration, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnFavorite = btnFavorite;
    this.btnOptions = btnOptions;
    this.cardMiniCover = cardMiniCover;
    this.ivCover = ivCover;
    this.mfActionLayout = mfActionLayout;
    this.pbContentProgress = pbContentProgress;
    this.shimmerView = shimmerView;
    this.tvAuthor = tvAuthor;
    this.tvDuration = tvDuration;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAudioCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAudioCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the layout's root is returned rather than parent. When
    // attachToParent is true, parent must be non-null because it receives addView directly.
    View root = inflater.inflate(R.layout.item_audio_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAudioCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The block is left either by a break on a failed lookup, with id holding the failing id, or
    // by the return once all ten views exist.
    missingId: {
      id = R.id.btnFavorite;
      MaterialCardView btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.btnOptions;
      ImageButton btnOptions = ViewBindings.findChildViewById(rootView, id);
      if (btnOptions == null) {
        break missingId;
      }

      id = R.id.cardMiniCover;
      MaterialCardView cardMiniCover = ViewBindings.findChildViewById(rootView, id);
      if (cardMiniCover == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.mfActionLayout;
      LinearLayout mfActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (mfActionLayout == null) {
        break missingId;
      }

      // For example, if pbContentProgress is absent, the five lookups before it have already
      // succeeded, id holds R.id.pbContentProgress at the break, and shimmerView through tvTitle
      // are never looked up.
      id = R.id.pbContentProgress;
      ProgressBar pbContentProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbContentProgress == null) {
        break missingId;
      }

      id = R.id.shimmerView;
      ShimmerFrameLayout shimmerView = ViewBindings.findChildViewById(rootView, id);
      if (shimmerView == null) {
        break missingId;
      }

      id = R.id.tvAuthor;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemAudioCardBinding((MaterialCardView) rootView, btnFavorite, btnOptions,
          cardMiniCover, ivCover, mfActionLayout, pbContentProgress, shimmerView, tvAuthor,
          tvDuration, tvTitle);
    }
    // Turns the numeric id into its package-qualified resource name, so the NullPointerException
    // names the view the inflated tree lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
