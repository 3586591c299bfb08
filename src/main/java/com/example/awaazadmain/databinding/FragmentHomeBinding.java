/*
 * Holds typed references to the views of R.layout.fragment_home, so callers can reach them without
 * repeated id lookups. The inflate overloads turn the layout resource into a view tree and hand it
 * to bind. bind resolves every required id under the root, wraps the two nested sections in their
 * own binding objects, and passes everything to the private constructor. A binding is built only
 * when all lookups succeed; otherwise bind throws, naming the first id it could not find. Every
 * field is final and assigned once, so a binding stays tied to the one view tree it was built
 * from.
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
import com.google.android.material.card.MaterialCardView;

/**
 * Implements ViewBinding so that code which only knows the interface can still fetch the root
 * through getRoot.
 */
public final class FragmentHomeBinding implements ViewBinding {
    /**
     * Top of the inflated tree; kept private and exposed through getRoot, which returns it as a
     * ConstraintLayout rather than a plain View.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field below is the view found under the root for the R.id entry of the same
     * name. All are non-null because bind refuses to build a binding when any of them is absent.
     */
    @NonNull
    public final MaterialCardView avatarContainer;

    /**
     * Not a view itself but a nested binding over the view with id bentoGridSection, so that
     * view's own children are reached through this object.
     */
    @NonNull
    public final LayoutBentoGridBinding bentoGridSection;

    @NonNull
    public final TextView btnAudiobooks;

    @NonNull
    public final ImageButton btnBackToDiscover;

    @NonNull
    public final TextView btnDiscover;

    @NonNull
    public final TextView btnIslamic;

    @NonNull
    public final MaterialButton btnLoadMoreUniversal;

    @NonNull
    public final TextView btnPodcasts;

    @NonNull
    public final TextView btnSongs;

    @NonNull
    public final MaterialButton btnStartListening;

    @NonNull
    public final TextView btnStories;

    @NonNull
    public final TextView btnWellness;

    @NonNull
    public final LinearLayout categorizedLayout;

    @NonNull
    public final LinearLayout discoverLayout;

    @NonNull
    public final FrameLayout heroAdContainer;

    @NonNull
    public final FrameLayout heroAdSmartSlot;

    @NonNull
    public final FrameLayout heroBannerAdContainer;

    @NonNull
    public final MaterialCardView heroCard;

    @NonNull
    public final ImageView heroImage;

    @NonNull
    public final FrameLayout heroNativeAdContainer;

    @NonNull
    public final TextView heroTitle;

    @NonNull
    public final FrameLayout homeNativeAdContainer;

    @NonNull
    public final ImageView ivProfileAvatar;

    @NonNull
    public final ImageButton ivSearch;

    @NonNull
    public final NestedScrollView mainScrollView;

    @NonNull
    public final ProgressBar pbHomeLoading;

    @NonNull
    public final ProgressBar pbLoadMoreUniversal;

    @NonNull
    public final RecyclerView rvCategorized;

    /**
     * Like bentoGridSection, a nested binding built from the view with id sections rather than the
     * view itself.
     */
    @NonNull
    public final LayoutHomeSectionsBinding sections;

    @NonNull
    public final TextView tvGreeting;

    @NonNull
    public final TextView tvHeroAuthor;

    @NonNull
    public final TextView tvHeroNarrator;

    @NonNull
    public final TextView tvHomeBrand;

    @NonNull
    public final TextView tvTabTitle;

    @NonNull
    public final TextView tvUserName;

    @NonNull
    public final TextView tvWalletBalance;

    @NonNull
    public final MaterialCardView walletChip;

    /**
     * Private so the only way in is through bind or inflate, which ensure every argument was
     * found. The argument order must match the call at the end of bind: many parameters share a
     * type, so a swap would still compile but wire the wrong view to a field.
     */
    private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialCardView avatarContainer, @NonNull LayoutBentoGridBinding bentoGridSection,
            @NonNull TextView btnAudiobooks, @NonNull ImageButton btnBackToDiscover, @NonNull TextView btnDiscover,
            @NonNull TextView btnIslamic, @NonNull MaterialButton btnLoadMoreUniversal,
            @NonNull TextView btnPodcasts, @NonNull TextView btnSongs, @NonNull MaterialButton btnStartListening,
            @NonNull TextView btnStories, @NonNull TextView btnWellness, @NonNull LinearLayout categorizedLayout,
            @NonNull LinearLayout discoverLayout, @NonNull FrameLayout heroAdContainer,
            @NonNull FrameLayout heroAdSmartSlot, @NonNull FrameLayout heroBannerAdContainer,
            @NonNull MaterialCardView heroCard, @NonNull ImageView heroImage,
            @NonNull FrameLayout heroNativeAdContainer, @NonNull TextView heroTitle,
            @NonNull FrameLayout homeNativeAdContainer, @NonNull ImageView ivProfileAvatar,
            @NonNull ImageButton ivSearch, @NonNull NestedScrollView mainScrollView,
            @NonNull ProgressBar pbHomeLoading, @NonNull ProgressBar pbLoadMoreUniversal,
            @NonNull RecyclerView rvCategorized, @NonNull LayoutHomeSectionsBinding sections,
            @NonNull TextView tvGreeting, @NonNull TextView tvHeroAuthor, @NonNull TextView tvHeroNarrator,
            @NonNull TextView tvHomeBrand, @NonNull TextView tvTabTitle, @NonNull TextView tvUserName,
            @NonNull TextView tvWalletBalance, @NonNull MaterialCardView walletChip) {
        // Plain assignments with no checks; the non-null guarantee rests entirely on bind having
        // already rejected any missing view.
        this.rootView = rootView;
        this.avatarContainer = avatarContainer;
        this.bentoGridSection = bentoGridSection;
        this.btnAudiobooks = btnAudiobooks;
        this.btnBackToDiscover = btnBackToDiscover;
        this.btnDiscover = btnDiscover;
        this.btnIslamic = btnIslamic;
        this.btnLoadMoreUniversal = btnLoadMoreUniversal;
        this.btnPodcasts = btnPodcasts;
        this.btnSongs = btnSongs;
        this.btnStartListening = btnStartListening;
        this.btnStories = btnStories;
        this.btnWellness = btnWellness;
        this.categorizedLayout = categorizedLayout;
        this.discoverLayout = discoverLayout;
        this.heroAdContainer = heroAdContainer;
        this.heroAdSmartSlot = heroAdSmartSlot;
        this.heroBannerAdContainer = heroBannerAdContainer;
        this.heroCard = heroCard;
        this.heroImage = heroImage;
        this.heroNativeAdContainer = heroNativeAdContainer;
        this.heroTitle = heroTitle;
        this.homeNativeAdContainer = homeNativeAdContainer;
        this.ivProfileAvatar = ivProfileAvatar;
        this.ivSearch = ivSearch;
        this.mainScrollView = mainScrollView;
        this.pbHomeLoading = pbHomeLoading;
        this.pbLoadMoreUniversal = pbLoadMoreUniversal;
        this.rvCategorized = rvCategorized;
        this.sections = sections;
        this.tvGreeting = tvGreeting;
        this.tvHeroAuthor = tvHeroAuthor;
        this.tvHeroNarrator = tvHeroNarrator;
        this.tvHomeBrand = tvHomeBrand;
        this.tvTabTitle = tvTabTitle;
        this.tvUserName = tvUserName;
        this.tvWalletBalance = tvWalletBalance;
        this.walletChip = walletChip;
    }

    /**
     * Returns the same object passed to the constructor, which bind has already cast to
     * ConstraintLayout, so callers need no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Creates a detached tree with no parent. The root's layout params are not computed from any
     * container, and the caller must add the root to a hierarchy itself.
     */
    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: parent may be null only when attachToParent is false, because the attach
     * branch calls parent.addView on it directly.
     */
    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToRoot false, so the returned View is the layout's own root
        // rather than the parent. The parent is still passed so that the root gets layout params
        // suited to that container.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        // Attaching by hand after inflation keeps root pointing at the layout's root whichever way
        // attachToParent is set.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the new tree whether or not it was attached. A layout lacking any required
        // id therefore fails here with an exception rather than returning a partial binding.
        return bind(root);
    }

    /**
     * Walks the ids in a fixed order, the same as the field order, and stops at the first absent
     * one. Example: if both heroTitle and walletChip are missing, the walk reaches heroTitle first
     * and breaks with id set to R.id.heroTitle, so only that name appears in the message.
     */
    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id, which is reported after the block.
        int id;
        // id is reassigned before each lookup so that, at any break, it holds exactly the id whose
        // lookup returned null.
        missingId: {
            id = R.id.avatarContainer;
            // ViewBindings.findChildViewById searches below rootView, and its generic result is
            // cast to the declared variable type. A view of a different class under this id would
            // therefore throw ClassCastException instead of being reported as missing.
            MaterialCardView avatarContainer = ViewBindings.findChildViewById(rootView, id);
            if (avatarContainer == null) {
                break missingId;
            }

            id = R.id.bentoGridSection;
            // Taken as a plain View because it is handed to LayoutBentoGridBinding.bind rather
            // than stored directly.
            View bentoGridSection = ViewBindings.findChildViewById(rootView, id);
            if (bentoGridSection == null) {
                break missingId;
            }
            // Done before the remaining top-level lookups, so the nested section is resolved in
            // the middle of the sequence rather than after every id here has been checked.
            LayoutBentoGridBinding bentoGridSectionBinding = LayoutBentoGridBinding.bind(bentoGridSection);

            id = R.id.btnAudiobooks;
            TextView btnAudiobooks = ViewBindings.findChildViewById(rootView, id);
            if (btnAudiobooks == null) {
                break missingId;
            }

            id = R.id.btnBackToDiscover;
            ImageButton btnBackToDiscover = ViewBindings.findChildViewById(rootView, id);
            if (btnBackToDiscover == null) {
                break missingId;
            }

            id = R.id.btnDiscover;
            TextView btnDiscover = ViewBindings.findChildViewById(rootView, id);
            if (btnDiscover == null) {
                break missingId;
            }

            id = R.id.btnIslamic;
            TextView btnIslamic = ViewBindings.findChildViewById(rootView, id);
            if (btnIslamic == null) {
                break missingId;
            }

            id = R.id.btnLoadMoreUniversal;
            MaterialButton btnLoadMoreUniversal = ViewBindings.findChildViewById(rootView, id);
            if (btnLoadMoreUniversal == null) {
                break missingId;
            }

            id = R.id.btnPodcasts;
            TextView btnPodcasts = ViewBindings.findChildViewById(rootView, id);
            if (btnPodcasts == null) {
                break missingId;
            }

            id = R.id.btnSongs;
            TextView btnSongs = ViewBindings.findChildViewById(rootView, id);
            if (btnSongs == null) {
                break missingId;
            }

            id = R.id.btnStartListening;
            MaterialButton btnStartListening = ViewBindings.findChildViewById(rootView, id);
            if (btnStartListening == null) {
                break missingId;
            }

            id = R.id.btnStories;
            TextView btnStories = ViewBindings.findChildViewById(rootView, id);
            if (btnStories == null) {
                break missingId;
            }

            id = R.id.btnWellness;
            TextView btnWellness = ViewBindings.findChildViewById(rootView, id);
            if (btnWellness == null) {
                break missingId;
            }

            id = R.id.categorizedLayout;
            LinearLayout categorizedLayout = ViewBindings.findChildViewById(rootView, id);
            if (categorizedLayout == null) {
                break missingId;
            }

            id = R.id.discoverLayout;
            LinearLayout discoverLayout = ViewBindings.findChildViewById(rootView, id);
            if (discoverLayout == null) {
                break missingId;
            }

            id = R.id.heroAdContainer;
            FrameLayout heroAdContainer = ViewBindings.findChildViewById(rootView, id);
            if (heroAdContainer == null) {
                break missingId;
            }

            id = R.id.heroAdSmartSlot;
            FrameLayout heroAdSmartSlot = ViewBindings.findChildViewById(rootView, id);
            if (heroAdSmartSlot == null) {
                break missingId;
            }

            id = R.id.heroBannerAdContainer;
            FrameLayout heroBannerAdContainer = ViewBindings.findChildViewById(rootView, id);
            if (heroBannerAdContainer == null) {
                break missingId;
            }

            id = R.id.heroCard;
            MaterialCardView heroCard = ViewBindings.findChildViewById(rootView, id);
            if (heroCard == null) {
                break missingId;
            }

            id = R.id.heroImage;
            ImageView heroImage = ViewBindings.findChildViewById(rootView, id);
            if (heroImage == null) {
                break missingId;
            }

            id = R.id.heroNativeAdContainer;
            FrameLayout heroNativeAdContainer = ViewBindings.findChildViewById(rootView, id);
            if (heroNativeAdContainer == null) {
                break missingId;
            }

            id = R.id.heroTitle;
            TextView heroTitle = ViewBindings.findChildViewById(rootView, id);
            if (heroTitle == null) {
                break missingId;
            }

            id = R.id.homeNativeAdContainer;
            FrameLayout homeNativeAdContainer = ViewBindings.findChildViewById(rootView, id);
            if (homeNativeAdContainer == null) {
                break missingId;
            }

            id = R.id.ivProfileAvatar;
            ImageView ivProfileAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivProfileAvatar == null) {
                break missingId;
            }

            id = R.id.ivSearch;
            ImageButton ivSearch = ViewBindings.findChildViewById(rootView, id);
            if (ivSearch == null) {
                break missingId;
            }

            id = R.id.mainScrollView;
            NestedScrollView mainScrollView = ViewBindings.findChildViewById(rootView, id);
            if (mainScrollView == null) {
                break missingId;
            }

            id = R.id.pbHomeLoading;
            ProgressBar pbHomeLoading = ViewBindings.findChildViewById(rootView, id);
            if (pbHomeLoading == null) {
                break missingId;
            }

            id = R.id.pbLoadMoreUniversal;
            ProgressBar pbLoadMoreUniversal = ViewBindings.findChildViewById(rootView, id);
            if (pbLoadMoreUniversal == null) {
                break missingId;
            }

            id = R.id.rvCategorized;
            // Only the RecyclerView reference is captured; nothing here sets an adapter or layout
            // manager, so that is left to the caller.
            RecyclerView rvCategorized = ViewBindings.findChildViewById(rootView, id);
            if (rvCategorized == null) {
                break missingId;
            }

            id = R.id.sections;
            // Same pattern as bentoGridSection: found as a plain View, then wrapped by
            // LayoutHomeSectionsBinding.bind on the next step.
            View sections = ViewBindings.findChildViewById(rootView, id);
            if (sections == null) {
                break missingId;
            }
            LayoutHomeSectionsBinding sectionsBinding = LayoutHomeSectionsBinding.bind(sections);

            id = R.id.tvGreeting;
            TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
            if (tvGreeting == null) {
                break missingId;
            }

            id = R.id.tvHeroAuthor;
            TextView tvHeroAuthor = ViewBindings.findChildViewById(rootView, id);
            if (tvHeroAuthor == null) {
                break missingId;
            }

            id = R.id.tvHeroNarrator;
            TextView tvHeroNarrator = ViewBindings.findChildViewById(rootView, id);
            if (tvHeroNarrator == null) {
                break missingId;
            }

            id = R.id.tvHomeBrand;
            TextView tvHomeBrand = ViewBindings.findChildViewById(rootView, id);
            if (tvHomeBrand == null) {
                break missingId;
            }

            id = R.id.tvTabTitle;
            TextView tvTabTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTabTitle == null) {
                break missingId;
            }

            id = R.id.tvUserName;
            TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
            if (tvUserName == null) {
                break missingId;
            }

            id = R.id.tvWalletBalance;
            TextView tvWalletBalance = ViewBindings.findChildViewById(rootView, id);
            if (tvWalletBalance == null) {
                break missingId;
            }

            id = R.id.walletChip;
            // Last lookup. Getting past this check means every id from avatarContainer onward was
            // present.
            MaterialCardView walletChip = ViewBindings.findChildViewById(rootView, id);
            if (walletChip == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. The cast assumes the layout's top element
            // is a ConstraintLayout; a root of another type would throw ClassCastException here
            // even though all the children were found.
            return new FragmentHomeBinding((ConstraintLayout) rootView, avatarContainer, bentoGridSectionBinding,
                    btnAudiobooks, btnBackToDiscover, btnDiscover, btnIslamic, btnLoadMoreUniversal, btnPodcasts,
                    btnSongs, btnStartListening, btnStories, btnWellness, categorizedLayout, discoverLayout,
                    heroAdContainer, heroAdSmartSlot, heroBannerAdContainer, heroCard, heroImage, heroNativeAdContainer,
                    heroTitle, homeNativeAdContainer, ivProfileAvatar, ivSearch, mainScrollView, pbHomeLoading,
                    pbLoadMoreUniversal, rvCategorized, sectionsBinding, tvGreeting, tvHeroAuthor, tvHeroNarrator,
                    tvHomeBrand, tvTabTitle, tvUserName, tvWalletBalance, walletChip);
        }
        // Reached only through a break. getResourceName turns the numeric id into its full name in
        // package:type/entry form, so the message names the view rather than showing an integer.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked NullPointerException, so callers of bind and inflate are not forced to
        // catch it. It signals that the layout resource and this class's expectations do not
        // match.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
