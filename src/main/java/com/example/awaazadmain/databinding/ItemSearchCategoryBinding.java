/*
 * Wraps the item_search_category layout as a MaterialCardView root plus three views found under
 * it, each held in a final field. inflate creates the tree and calls bind. bind looks up the three
 * ids in order and builds the binding only if all exist; otherwise it throws with the resource
 * name of the first missing id.
 */
package com.example.awaazadmain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.awaazadmain.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemSearchCategoryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ConstraintLayout clCategoryRoot;

  @NonNull
  public final ImageView ivCategoryImage;

  @NonNull
  public final TextView tvCategoryTitle;

  private ItemSearchCategoryBinding(@NonNull MaterialCardView rootView,
      @NonNull ConstraintLayout clCategoryRoot, @NonNull ImageView ivCategoryImage,
      @NonNull TextView tvCategoryTitle) {
    this.rootView = rootView;
    this.clCategoryRoot = clCategoryRoot;
    this.ivCategoryImage = ivCategoryImage;
    this.tvCategoryTitle = tvCategoryTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching later keeps parent-based layout parameters on the card and
    // returns the card itself; addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_search_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchCategoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, if clCategoryRoot is present but ivCategoryImage is not, id is
    // R.id.ivCategoryImage at the break and tvCategoryTitle is never searched for.
    missingId: {
      id = R.id.clCategoryRoot;
      ConstraintLayout clCategoryRoot = ViewBindings.findChildViewById(rootView, id);
      if (clCategoryRoot == null) {
        break missingId;
      }

      id = R.id.ivCategoryImage;
      ImageView ivCategoryImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCategoryImage == null) {
        break missingId;
      }

      id = R.id.tvCategoryTitle;
      TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryTitle == null) {
        break missingId;
      }

      // The root cast follows all three lookups, so a missing child id is reported before a root
      // of the wrong class would be.
      return new ItemSearchCategoryBinding((MaterialCardView) rootView, clCategoryRoot,
          ivCategoryImage, tvCategoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
