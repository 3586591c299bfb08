/*
 * Holds typed references to the views of the fragment_search layout, so callers reach them as
 * fields instead of looking them up by id. A caller starts with one of the inflate methods, or
 * with bind on a view tree that is already inflated. inflate builds the tree and hands its root to
 * bind. bind looks up each of the 26 ids under that root in a fixed order and, once all are found,
 * passes them with the root to the private constructor. Each field is final and is set once there,
 * and if any id is absent bind throws instead of returning a partly filled binding.
 */
package com.example.awaazadmain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.awaazadmain.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentSearchBinding implements ViewBinding {
  /**
   * Root of the inflated tree, typed as ConstraintLayout because bind casts the view it receives
   * to that class. It is reachable from outside only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field below is non-null once an instance exists, since bind calls the
   * constructor only after each lookup has returned a view.
   */
  @NonNull
  public final FrameLayout adFrame;

  @NonNull
  public final LinearLayout browseAllLayout;

  @NonNull
  public final MaterialButton btnBackToDiscovery;

  @NonNull
  public final TextView btnClearHistory;

  @NonNull
  public final ImageButton btnResultsBackRight;

  @NonNull
  public final ShapeableImageView btnUserProfile;

  @NonNull
  public final ImageButton btnVoiceSearch;

  @NonNull
  public final LinearLayout emptyStateLayout;

  @NonNull
  public final TextInputEditText etSearch;

  @NonNull
  public final ImageView ivAppLogo;

  @NonNull
  public final LinearLayout mfTopHeader;

  @NonNull
  public final ProgressBar pbLoadMoreSearch;

  @NonNull
  public final ProgressBar pbSearchLoading;

  @NonNull
  public final LinearLayout recentSearchLayout;

  @NonNull
  public final LinearLayout resultsHeaderLayout;

  @NonNull
  public final RecyclerView rvCategoryGrid;

  @NonNull
  public final RecyclerView rvRecentSearches;

  @NonNull
  public final RecyclerView rvSearchGrid;

  @NonNull
  public final RecyclerView rvTrendingSearches;

  @NonNull
  public final NestedScrollView searchScrollView;

  @NonNull
  public final LinearLayout spellingSuggestionLayout;

  @NonNull
  public final LinearLayout trendingSearchLayout;

  @NonNull
  public final TextView tvAppBrand;

  @NonNull
  public final TextView tvResultsCount;

  @NonNull
  public final TextView tvResultsLabel;

  @NonNull
  public final TextView tvSpellingCorrection;

  /**
   * Private, so an instance can only come from bind, either directly or through inflate; the
   * argument order matches the field order and the order of lookups in bind.
   */
  private FragmentSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adFrame, @NonNull LinearLayout browseAllLayout,
      @NonNull MaterialButton btnBackToDiscovery, @NonNull TextView btnClearHistory,
      @NonNull ImageButton btnResultsBackRight, @NonNull ShapeableImageView btnUserProfile,
      @NonNull ImageButton btnVoiceSearch, @NonNull LinearLayout emptyStateLayout,
      @NonNull TextInputEditText etSearch, @NonNull ImageView ivAppLogo,
      @NonNull LinearLayout mfTopHeader, @NonNull ProgressBar pbLoadMoreSearch,
      @NonNull ProgressBar pbSearchLoading, @NonNull LinearLayout recentSearchLayout,
      @NonNull LinearLayout resultsHeaderLayout, @NonNull RecyclerView rvCategoryGrid,
      @NonNull RecyclerView rvRecentSearches, @NonNull RecyclerView rvSearchGrid,
      @NonNull RecyclerView rvTrendingSearches, @NonNull NestedScrollView searchScrollView,
      @NonNull LinearLayout spellingSuggestionLayout, @NonNull LinearLayout trendingSearchLayout,
      @NonNull TextView tvAppBrand, @NonNull TextView tvResultsCount,
      @NonNull TextView tvResultsLabel, @NonNull TextView tvSpellingCorrection) {
    this.rootView = rootView;
    this.adFrame = adFrame;
    this.browseAllLayout = browseAllLayout;
    this.btnBackToDiscovery = btnBackToDiscovery;
    this.btnClearHistory = btnClearHistory;
    this.btnResultsBackRight = btnResultsBackRight;
    this.btnUserProfile = btnUserProfile;
    this.btnVoiceSearch = btnVoiceSearch;
    this.emptyStateLayout = emptyStateLayout;
    this.etSearch = etSearch;
    this.ivAppLogo = ivAppLogo;
    this.mfTopHeader = mfTopHeader;
    this.pbLoadMoreSearch = pbLoadMoreSearch;
    this.pbSearchLoading = pbSearchLoading;
    this.recentSearchLayout = recentSearchLayout;
    this.resultsHeaderLayout = resultsHeaderLayout;
    this.rvCategoryGrid = rvCategoryGrid;
    this.rvRecentSearches = rvRecentSearches;
    this.rvSearchGrid = rvSearchGrid;
    this.rvTrendingSearches = rvTrendingSearches;
    this.searchScrollView = searchScrollView;
    this.spellingSuggestionLayout = spellingSuggestionLayout;
    this.trendingSearchLayout = trendingSearchLayout;
    this.tvAppBrand = tvAppBrand;
    this.tvResultsCount = tvResultsCount;
    this.tvResultsLabel = tvResultsLabel;
    this.tvSpellingCorrection = tvSpellingCorrection;
  }

  /**
   * Returns the same view that bind received, not a copy or a child, so callers attach or display
   * exactly the tree whose children the fields point into.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Form for a detached tree: with no parent, the inflater has no container from which to build
   * layout parameters for the root's layout attributes.
   */
  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot always false and adds the view afterwards, so the value returned
    // here is the layout's own root rather than the parent. Passing parent still lets the root's
    // layout parameters be built for that container.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    // A true attachToParent needs a non-null parent, because the root is handed to its addView
    // directly. With false, parent serves only for layout parameters.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each local's declared type decides the class the found view is cast to. A view that has the
   * right id but a different class therefore fails with ClassCastException at the assignment,
   * rather than reaching the break.
   */
  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labelled block lets each failed lookup jump straight to the error report with id still
    // holding the id that failed; only the return inside it means all 26 views were found.
    missingId: {
      id = R.id.adFrame;
      FrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
      if (adFrame == null) {
        break missingId;
      }

      id = R.id.browseAllLayout;
      LinearLayout browseAllLayout = ViewBindings.findChildViewById(rootView, id);
      if (browseAllLayout == null) {
        break missingId;
      }

      id = R.id.btnBackToDiscovery;
      MaterialButton btnBackToDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToDiscovery == null) {
        break missingId;
      }

      id = R.id.btnClearHistory;
      TextView btnClearHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnClearHistory == null) {
        break missingId;
      }

      id = R.id.btnResultsBackRight;
      ImageButton btnResultsBackRight = ViewBindings.findChildViewById(rootView, id);
      if (btnResultsBackRight == null) {
        break missingId;
      }

      id = R.id.btnUserProfile;
      ShapeableImageView btnUserProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnUserProfile == null) {
        break missingId;
      }

      id = R.id.btnVoiceSearch;
      ImageButton btnVoiceSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnVoiceSearch == null) {
        break missingId;
      }

      id = R.id.emptyStateLayout;
      LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      // Lookups run in the order listed, so only the first absent id is reported. For example, if
      // both etSearch and tvAppBrand are missing, the eight lookups before etSearch succeed, id is
      // left at R.id.etSearch, and tvAppBrand is never checked.
      id = R.id.etSearch;
      TextInputEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ivAppLogo;
      ImageView ivAppLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivAppLogo == null) {
        break missingId;
      }

      id = R.id.mfTopHeader;
      LinearLayout mfTopHeader = ViewBindings.findChildViewById(rootView, id);
      if (mfTopHeader == null) {
        break missingId;
      }

      id = R.id.pbLoadMoreSearch;
      ProgressBar pbLoadMoreSearch = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadMoreSearch == null) {
        break missingId;
      }

      id = R.id.pbSearchLoading;
      ProgressBar pbSearchLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbSearchLoading == null) {
        break missingId;
      }

      id = R.id.recentSearchLayout;
      LinearLayout recentSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (recentSearchLayout == null) {
        break missingId;
      }

      id = R.id.resultsHeaderLayout;
      LinearLayout resultsHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (resultsHeaderLayout == null) {
        break missingId;
      }

      id = R.id.rvCategoryGrid;
      RecyclerView rvCategoryGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoryGrid == null) {
        break missingId;
      }

      id = R.id.rvRecentSearches;
      RecyclerView rvRecentSearches = ViewBindings.findChildViewById(rootView, id);
      if (rvRecentSearches == null) {
        break missingId;
      }

      id = R.id.rvSearchGrid;
      RecyclerView rvSearchGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchGrid == null) {
        break missingId;
      }

      id = R.id.rvTrendingSearches;
      RecyclerView rvTrendingSearches = ViewBindings.findChildViewById(rootView, id);
      if (rvTrendingSearches == null) {
        break missingId;
      }

      id = R.id.searchScrollView;
      NestedScrollView searchScrollView = ViewBindings.findChildViewById(rootView, id);
      if (searchScrollView == null) {
        break missingId;
      }

      id = R.id.spellingSuggestionLayout;
      LinearLayout spellingSuggestionLayout = ViewBindings.findChildViewById(rootView, id);
      if (spellingSuggestionLayout == null) {
        break missingId;
      }

      id = R.id.trendingSearchLayout;
      LinearLayout trendingSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (trendingSearchLayout == null) {
        break missingId;
      }

      id = R.id.tvAppBrand;
      TextView tvAppBrand = ViewBindings.findChildViewById(rootView, id);
      if (tvAppBrand == null) {
        break missingId;
      }

      id = R.id.tvResultsCount;
      TextView tvResultsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvResultsCount == null) {
        break missingId;
      }

      id = R.id.tvResultsLabel;
      TextView tvResultsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvResultsLabel == null) {
        break missingId;
      }

      id = R.id.tvSpellingCorrection;
      TextView tvSpellingCorrection = ViewBindings.findChildViewById(rootView, id);
      if (tvSpellingCorrection == null) {
        break missingId;
      }

      // The root cast comes after all the child lookups, so a missing child is reported before a
      // root that is not a ConstraintLayout causes a ClassCastException.
      return new FragmentSearchBinding((ConstraintLayout) rootView, adFrame, browseAllLayout,
          btnBackToDiscovery, btnClearHistory, btnResultsBackRight, btnUserProfile, btnVoiceSearch,
          emptyStateLayout, etSearch, ivAppLogo, mfTopHeader, pbLoadMoreSearch, pbSearchLoading,
          recentSearchLayout, resultsHeaderLayout, rvCategoryGrid, rvRecentSearches, rvSearchGrid,
          rvTrendingSearches, searchScrollView, spellingSuggestionLayout, trendingSearchLayout,
          tvAppBrand, tvResultsCount, tvResultsLabel, tvSpellingCorrection);
    }
    // getResourceName yields the package-qualified name, in the case above
    // com.example.awaazadmain:id/etSearch, so the message names the exact id the inflated tree
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets an exception and no binding object, so no field of a returned binding can be
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
