/*
 * Wraps the views of the activity_main layout so callers reach them through typed fields instead
 * of repeated id lookups. Control runs inflate → bind → private constructor. inflate builds the
 * view tree, bind finds every required child by id, and the constructor stores the results in
 * public final fields. getRoot hands back the top FrameLayout. An instance exists only when every
 * listed view was found, because bind throws as soon as one lookup fails.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.awaazadmain.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Callers can obtain an instance only through the static inflate and bind factories, since the
 * constructor is private. Every field is final and set once, so the references stay fixed for the
 * life of the binding.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The inflated root itself, which bind casts to FrameLayout; it is kept private and exposed only
   * through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so bind assigns whatever view carries this id with no narrower cast; the
   * same holds for bar2 through bar4.
   */
  @NonNull
  public final View bar1;

  @NonNull
  public final View bar2;

  @NonNull
  public final View bar3;

  @NonNull
  public final View bar4;

  @NonNull
  public final LinearLayout bottomNavBar;

  @NonNull
  public final ImageButton btnMiniForward;

  @NonNull
  public final ImageButton btnMiniPlayPause;

  @NonNull
  public final ImageButton btnMiniRewind;

  @NonNull
  public final ImageButton btnMiniStop;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * A card view; bind requires it to be a MaterialCardView, otherwise the typed assignment fails
   * with a ClassCastException.
   */
  @NonNull
  public final MaterialCardView globalMiniPlayer;

  @NonNull
  public final ImageView icHome;

  @NonNull
  public final ImageView icLibrary;

  @NonNull
  public final ImageView icSearch;

  @NonNull
  public final ImageView icSettings;

  @NonNull
  public final ImageView ivMiniCover;

  @NonNull
  public final MaterialCardView ivMiniCoverContainer;

  @NonNull
  public final FrameLayout mainAdContainer;

  /**
   * Typed to the Material circular indicator, so the layout must declare exactly that class or a
   * subclass under this id.
   */
  @NonNull
  public final CircularProgressIndicator miniBufferingIndicator;

  @NonNull
  public final LinearLayout miniControlsLayout;

  @NonNull
  public final ProgressBar pbMiniProgress;

  @NonNull
  public final LinearLayout tabHome;

  @NonNull
  public final LinearLayout tabLibrary;

  @NonNull
  public final LinearLayout tabSearch;

  @NonNull
  public final LinearLayout tabSettings;

  @NonNull
  public final TextView tvHome;

  @NonNull
  public final TextView tvLibrary;

  @NonNull
  public final TextView tvMiniAuthor;

  @NonNull
  public final TextView tvMiniTitle;

  @NonNull
  public final TextView tvSearch;

  @NonNull
  public final TextView tvSettings;

  @NonNull
  public final LinearLayout visualizer;

  /**
   * Stores the arguments without null checks, because bind only reaches this call after confirming
   * every lookup returned a view.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull View bar1,
      @NonNull View bar2, @NonNull View bar3, @NonNull View bar4,
      @NonNull LinearLayout bottomNavBar, @NonNull ImageButton btnMiniForward,
      @NonNull ImageButton btnMiniPlayPause, @NonNull ImageButton btnMiniRewind,
      @NonNull ImageButton btnMiniStop, @NonNull FrameLayout fragmentContainer,
      @NonNull MaterialCardView globalMiniPlayer, @NonNull ImageView icHome,
      @NonNull ImageView icLibrary, @NonNull ImageView icSearch, @NonNull ImageView icSettings,
      @NonNull ImageView ivMiniCover, @NonNull MaterialCardView ivMiniCoverContainer,
      @NonNull FrameLayout mainAdContainer,
      @NonNull CircularProgressIndicator miniBufferingIndicator,
      @NonNull LinearLayout miniControlsLayout, @NonNull ProgressBar pbMiniProgress,
      @NonNull LinearLayout tabHome, @NonNull LinearLayout tabLibrary, @NonNull LinearLayout tabSearch,
      @NonNull LinearLayout tabSettings, @NonNull TextView tvHome, @NonNull TextView tvLibrary,
      @NonNull TextView tvMiniAuthor, @NonNull TextView tvMiniTitle, @NonNull TextView tvSearch,
      @NonNull TextView tvSettings, @NonNull LinearLayout visualizer) {
    this.rootView = rootView;
    this.bar1 = bar1;
    this.bar2 = bar2;
    this.bar3 = bar3;
    this.bar4 = bar4;
    this.bottomNavBar = bottomNavBar;
    this.btnMiniForward = btnMiniForward;
    this.btnMiniPlayPause = btnMiniPlayPause;
    this.btnMiniRewind = btnMiniRewind;
    this.btnMiniStop = btnMiniStop;
    this.fragmentContainer = fragmentContainer;
    this.globalMiniPlayer = globalMiniPlayer;
    this.icHome = icHome;
    this.icLibrary = icLibrary;
    this.icSearch = icSearch;
    this.icSettings = icSettings;
    this.ivMiniCover = ivMiniCover;
    this.ivMiniCoverContainer = ivMiniCoverContainer;
    this.mainAdContainer = mainAdContainer;
    this.miniBufferingIndicator = miniBufferingIndicator;
    this.miniControlsLayout = miniControlsLayout;
    this.pbMiniProgress = pbMiniProgress;
    this.tabHome = tabHome;
    this.tabLibrary = tabLibrary;
    this.tabSearch = tabSearch;
    this.tabSettings = tabSettings;
    this.tvHome = tvHome;
    this.tvLibrary = tvLibrary;
    this.tvMiniAuthor = tvMiniAuthor;
    this.tvMiniTitle = tvMiniTitle;
    this.tvSearch = tvSearch;
    this.tvSettings = tvSettings;
    this.visualizer = visualizer;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to FrameLayout, so callers can use the
   * root without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. The result is a detached tree whose root layout
   * parameters are not resolved against any container.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches by hand on the next lines. The parent still
    // supplies layout parameters for the root, but attaching happens in exactly one place.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null; otherwise the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs on the inflated root whether or not it was attached, so the lookups see the
    // same tree either way.
    return bind(root);
  }

  /**
   * Looks up each required view in a fixed order. Before each lookup, id is set to the view being
   * searched for, so the failure path can report exactly that view.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    // The labeled block is left by break only when a lookup returns null. Control then skips the
    // return and falls through to the throw, so either a full binding is built or nothing is.
    missingId: {
      id = R.id.bar1;
      // ViewBindings.findChildViewById searches the views below rootView and returns null when
      // none has this id; rootView itself is not matched.
      View bar1 = ViewBindings.findChildViewById(rootView, id);
      if (bar1 == null) {
        break missingId;
      }

      id = R.id.bar2;
      View bar2 = ViewBindings.findChildViewById(rootView, id);
      if (bar2 == null) {
        break missingId;
      }

      id = R.id.bar3;
      View bar3 = ViewBindings.findChildViewById(rootView, id);
      if (bar3 == null) {
        break missingId;
      }

      id = R.id.bar4;
      View bar4 = ViewBindings.findChildViewById(rootView, id);
      if (bar4 == null) {
        break missingId;
      }

      id = R.id.bottomNavBar;
      // The generic lookup infers its type from the variable. A view of another class under this
      // id therefore fails with a ClassCastException here rather than a null.
      LinearLayout bottomNavBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavBar == null) {
        break missingId;
      }

      id = R.id.btnMiniForward;
      ImageButton btnMiniForward = ViewBindings.findChildViewById(rootView, id);
      if (btnMiniForward == null) {
        break missingId;
      }

      id = R.id.btnMiniPlayPause;
      ImageButton btnMiniPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnMiniPlayPause == null) {
        break missingId;
      }

      id = R.id.btnMiniRewind;
      ImageButton btnMiniRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnMiniRewind == null) {
        break missingId;
      }

      id = R.id.btnMiniStop;
      ImageButton btnMiniStop = ViewBindings.findChildViewById(rootView, id);
      if (btnMiniStop == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.globalMiniPlayer;
      MaterialCardView globalMiniPlayer = ViewBindings.findChildViewById(rootView, id);
      if (globalMiniPlayer == null) {
        break missingId;
      }

      id = R.id.icHome;
      ImageView icHome = ViewBindings.findChildViewById(rootView, id);
      if (icHome == null) {
        break missingId;
      }

      id = R.id.icLibrary;
      ImageView icLibrary = ViewBindings.findChildViewById(rootView, id);
      if (icLibrary == null) {
        break missingId;
      }

      id = R.id.icSearch;
      ImageView icSearch = ViewBindings.findChildViewById(rootView, id);
      if (icSearch == null) {
        break missingId;
      }

      id = R.id.icSettings;
      ImageView icSettings = ViewBindings.findChildViewById(rootView, id);
      if (icSettings == null) {
        break missingId;
      }

      id = R.id.ivMiniCover;
      ImageView ivMiniCover = ViewBindings.findChildViewById(rootView, id);
      if (ivMiniCover == null) {
        break missingId;
      }

      id = R.id.ivMiniCoverContainer;
      MaterialCardView ivMiniCoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivMiniCoverContainer == null) {
        break missingId;
      }

      id = R.id.mainAdContainer;
      // Like the others, a missing ad container aborts the whole bind even though all earlier
      // views were found.
      FrameLayout mainAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainAdContainer == null) {
        break missingId;
      }

      id = R.id.miniBufferingIndicator;
      CircularProgressIndicator miniBufferingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (miniBufferingIndicator == null) {
        break missingId;
      }

      id = R.id.miniControlsLayout;
      LinearLayout miniControlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (miniControlsLayout == null) {
        break missingId;
      }

      id = R.id.pbMiniProgress;
      ProgressBar pbMiniProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbMiniProgress == null) {
        break missingId;
      }

      id = R.id.tabHome;
      // The four tab lookups each need their own id. A duplicated id in the layout would make two
      // fields point at the same view without any error.
      LinearLayout tabHome = ViewBindings.findChildViewById(rootView, id);
      if (tabHome == null) {
        break missingId;
      }

      id = R.id.tabLibrary;
      LinearLayout tabLibrary = ViewBindings.findChildViewById(rootView, id);
      if (tabLibrary == null) {
        break missingId;
      }

      id = R.id.tabSearch;
      LinearLayout tabSearch = ViewBindings.findChildViewById(rootView, id);
      if (tabSearch == null) {
        break missingId;
      }

      id = R.id.tabSettings;
      LinearLayout tabSettings = ViewBindings.findChildViewById(rootView, id);
      if (tabSettings == null) {
        break missingId;
      }

      id = R.id.tvHome;
      TextView tvHome = ViewBindings.findChildViewById(rootView, id);
      if (tvHome == null) {
        break missingId;
      }

      id = R.id.tvLibrary;
      TextView tvLibrary = ViewBindings.findChildViewById(rootView, id);
      if (tvLibrary == null) {
        break missingId;
      }

      id = R.id.tvMiniAuthor;
      TextView tvMiniAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvMiniAuthor == null) {
        break missingId;
      }

      id = R.id.tvMiniTitle;
      TextView tvMiniTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMiniTitle == null) {
        break missingId;
      }

      id = R.id.tvSearch;
      TextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      id = R.id.tvSettings;
      TextView tvSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvSettings == null) {
        break missingId;
      }

      id = R.id.visualizer;
      // Last lookup in the chain; if only this view is missing, all earlier results are discarded
      // and the method still throws.
      LinearLayout visualizer = ViewBindings.findChildViewById(rootView, id);
      if (visualizer == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after every child was found. A root of another class
      // would throw a ClassCastException here instead of the missing-view error.
      return new ActivityMainBinding((FrameLayout) rootView, bar1, bar2, bar3, bar4, bottomNavBar,
          btnMiniForward, btnMiniPlayPause, btnMiniRewind, btnMiniStop, fragmentContainer,
          globalMiniPlayer, icHome, icLibrary, icSearch, icSettings, ivMiniCover,
          ivMiniCoverContainer, mainAdContainer, miniBufferingIndicator, miniControlsLayout,
          pbMiniProgress, tabHome, tabLibrary, tabSearch, tabSettings, tvHome, tvLibrary,
          tvMiniAuthor, tvMiniTitle, tvSearch, tvSettings, visualizer);
    }
    // Converts the numeric id left by the failed step into its resource name for the message. For
    // example, if tabSearch were absent, id would hold R.id.tabSearch and its name would be
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals a layout that lacks a required view; no partial binding is
    // ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
