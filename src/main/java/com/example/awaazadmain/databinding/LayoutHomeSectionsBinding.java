/*
 * Wraps the views of the home sections layout in one object with typed, non-null fields, so
 * callers reach four explore buttons, a header, the explore section and four lists without
 * repeated lookups. Both inflate methods end in bind, and bind also accepts an already inflated
 * root. bind looks up each child by id in a fixed order and stops at the first missing one, so a
 * constructed binding holds all ten views.
 */
package com.example.awaazadmain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.awaazadmain.R;

public final class LayoutHomeSectionsBinding implements ViewBinding {
  /**
   * The layout's own root view, private and reached only through getRoot, as ViewBinding requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnExploreEverything;

  @NonNull
  public final TextView btnExploreNewArrivals;

  @NonNull
  public final TextView btnExploreRecommended;

  @NonNull
  public final TextView btnExploreTrending;

  @NonNull
  public final TextView exploreEverythingHeader;

  @NonNull
  public final LinearLayout exploreSection;

  @NonNull
  public final RecyclerView rvAllAudios;

  @NonNull
  public final RecyclerView rvNewReleases;

  @NonNull
  public final RecyclerView rvRecommended;

  @NonNull
  public final RecyclerView rvTrendingPodcasts;

  private LayoutHomeSectionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnExploreEverything, @NonNull TextView btnExploreNewArrivals,
      @NonNull TextView btnExploreRecommended, @NonNull TextView btnExploreTrending,
      @NonNull TextView exploreEverythingHeader, @NonNull LinearLayout exploreSection,
      @NonNull RecyclerView rvAllAudios, @NonNull RecyclerView rvNewReleases,
      @NonNull RecyclerView rvRecommended, @NonNull RecyclerView rvTrendingPodcasts) {
    this.rootView = rootView;
    this.btnExploreEverything = btnExploreEverything;
    this.btnExploreNewArrivals = btnExploreNewArrivals;
    this.btnExploreRecommended = btnExploreRecommended;
    this.btnExploreTrending = btnExploreTrending;
    this.exploreEverythingHeader = exploreEverythingHeader;
    this.exploreSection = exploreSection;
    this.rvAllAudios = rvAllAudios;
    this.rvNewReleases = rvNewReleases;
    this.rvRecommended = rvRecommended;
    this.rvTrendingPodcasts = rvTrendingPodcasts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout parameters are not resolved against any container, and the
   * returned view is not attached to anything.
   */
  @NonNull
  public static LayoutHomeSectionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHomeSectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand afterwards, because inflating with attach set to true
    // returns the parent rather than the new view, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.layout_home_sections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHomeSectionsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labelled block to the error path below, with id still
    // holding the id that was not found; only a run where every lookup succeeds reaches the
    // return.
    missingId: {
      id = R.id.btnExploreEverything;
      // A null result means no descendant of rootView carries this id.
      TextView btnExploreEverything = ViewBindings.findChildViewById(rootView, id);
      if (btnExploreEverything == null) {
        break missingId;
      }

      id = R.id.btnExploreNewArrivals;
      TextView btnExploreNewArrivals = ViewBindings.findChildViewById(rootView, id);
      if (btnExploreNewArrivals == null) {
        break missingId;
      }

      id = R.id.btnExploreRecommended;
      TextView btnExploreRecommended = ViewBindings.findChildViewById(rootView, id);
      if (btnExploreRecommended == null) {
        break missingId;
      }

      id = R.id.btnExploreTrending;
      TextView btnExploreTrending = ViewBindings.findChildViewById(rootView, id);
      if (btnExploreTrending == null) {
        break missingId;
      }

      id = R.id.exploreEverythingHeader;
      TextView exploreEverythingHeader = ViewBindings.findChildViewById(rootView, id);
      if (exploreEverythingHeader == null) {
        break missingId;
      }

      id = R.id.exploreSection;
      LinearLayout exploreSection = ViewBindings.findChildViewById(rootView, id);
      if (exploreSection == null) {
        break missingId;
      }

      id = R.id.rvAllAudios;
      RecyclerView rvAllAudios = ViewBindings.findChildViewById(rootView, id);
      if (rvAllAudios == null) {
        break missingId;
      }

      id = R.id.rvNewReleases;
      RecyclerView rvNewReleases = ViewBindings.findChildViewById(rootView, id);
      if (rvNewReleases == null) {
        break missingId;
      }

      id = R.id.rvRecommended;
      RecyclerView rvRecommended = ViewBindings.findChildViewById(rootView, id);
      if (rvRecommended == null) {
        break missingId;
      }

      id = R.id.rvTrendingPodcasts;
      RecyclerView rvTrendingPodcasts = ViewBindings.findChildViewById(rootView, id);
      if (rvTrendingPodcasts == null) {
        break missingId;
      }

      // The cast requires the root itself to be a LinearLayout; any other root type throws
      // ClassCastException here even though every child was found.
      return new LayoutHomeSectionsBinding((LinearLayout) rootView, btnExploreEverything,
          btnExploreNewArrivals, btnExploreRecommended, btnExploreTrending, exploreEverythingHeader,
          exploreSection, rvAllAudios, rvNewReleases, rvRecommended, rvTrendingPodcasts);
    }
    // For example, if rvRecommended is absent, the first eight lookups succeed and id is
    // R.id.rvRecommended at the break, so the message gives that id's full resource name instead
    // of its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
