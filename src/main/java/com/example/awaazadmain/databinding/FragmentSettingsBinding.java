/*
 * Gives a settings screen typed access to the fourteen required views of fragment_settings.
 * inflate() inflates the layout, adds it to the parent when asked, and hands the root to bind().
 * bind() looks up each id in a fixed order and either builds the binding through the private
 * constructor or throws for the first id it cannot find. getRoot() returns the NestedScrollView
 * that holds them all.
 */
package com.example.awaazadmain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.awaazadmain.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;

/**
 * Typed view references for one fragment_settings layout, whose root is a NestedScrollView.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Kept private and typed as the layout's root class; getRoot() exposes it.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnCopyCode;

  @NonNull
  public final MaterialButton btnEditProfile;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnShareCode;

  @NonNull
  public final MaterialButton btnWithdrawSettings;

  @NonNull
  public final MaterialCardView cardReferral;

  /**
   * Declared as a plain View, so the divider may be any view type in the layout.
   */
  @NonNull
  public final View dividerPremiumCard;

  @NonNull
  public final ImageView imgProfileAvatar;

  @NonNull
  public final FrameLayout settingsNativeAdContainer;

  @NonNull
  public final MaterialButtonToggleGroup themeToggleGroup;

  @NonNull
  public final TextView tvMembershipStatus;

  @NonNull
  public final TextView tvMyReferralCode;

  @NonNull
  public final TextView tvProfileEmail;

  @NonNull
  public final TextView tvProfileName;

  /**
   * Private: instances come only from bind(), after every view has been found, so no field is
   * null.
   */
  private FragmentSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnCopyCode, @NonNull MaterialButton btnEditProfile,
      @NonNull MaterialButton btnLogout, @NonNull MaterialButton btnShareCode,
      @NonNull MaterialButton btnWithdrawSettings, @NonNull MaterialCardView cardReferral,
      @NonNull View dividerPremiumCard, @NonNull ImageView imgProfileAvatar,
      @NonNull FrameLayout settingsNativeAdContainer,
      @NonNull MaterialButtonToggleGroup themeToggleGroup, @NonNull TextView tvMembershipStatus,
      @NonNull TextView tvMyReferralCode, @NonNull TextView tvProfileEmail,
      @NonNull TextView tvProfileName) {
    this.rootView = rootView;
    this.btnCopyCode = btnCopyCode;
    this.btnEditProfile = btnEditProfile;
    this.btnLogout = btnLogout;
    this.btnShareCode = btnShareCode;
    this.btnWithdrawSettings = btnWithdrawSettings;
    this.cardReferral = cardReferral;
    this.dividerPremiumCard = dividerPremiumCard;
    this.imgProfileAvatar = imgProfileAvatar;
    this.settingsNativeAdContainer = settingsNativeAdContainer;
    this.themeToggleGroup = themeToggleGroup;
    this.tvMembershipStatus = tvMembershipStatus;
    this.tvMyReferralCode = tvMyReferralCode;
    this.tvProfileEmail = tvProfileEmail;
    this.tvProfileName = tvProfileName;
  }

  /**
   * The root of the inflated layout, as the ViewBinding interface requires.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes are not applied, and the view is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to true would return the parent instead of the new root, which
    // bind() needs, so attaching happens below.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // attachToParent set to true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind() checks every required id before a binding is returned.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup below sets id first, so a break leaves id naming the missing view; reaching the
    // end of the block means all were found.
    missingId: {
      id = R.id.btnCopyCode;
      // The search covers the views below rootView, not rootView itself.
      MaterialButton btnCopyCode = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyCode == null) {
        break missingId;
      }

      id = R.id.btnEditProfile;
      MaterialButton btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnShareCode;
      MaterialButton btnShareCode = ViewBindings.findChildViewById(rootView, id);
      if (btnShareCode == null) {
        break missingId;
      }

      id = R.id.btnWithdrawSettings;
      MaterialButton btnWithdrawSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdrawSettings == null) {
        break missingId;
      }

      id = R.id.cardReferral;
      MaterialCardView cardReferral = ViewBindings.findChildViewById(rootView, id);
      if (cardReferral == null) {
        break missingId;
      }

      id = R.id.dividerPremiumCard;
      View dividerPremiumCard = ViewBindings.findChildViewById(rootView, id);
      if (dividerPremiumCard == null) {
        break missingId;
      }

      id = R.id.imgProfileAvatar;
      ImageView imgProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgProfileAvatar == null) {
        break missingId;
      }

      id = R.id.settingsNativeAdContainer;
      FrameLayout settingsNativeAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsNativeAdContainer == null) {
        break missingId;
      }

      id = R.id.themeToggleGroup;
      MaterialButtonToggleGroup themeToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeToggleGroup == null) {
        break missingId;
      }

      id = R.id.tvMembershipStatus;
      TextView tvMembershipStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvMembershipStatus == null) {
        break missingId;
      }

      id = R.id.tvMyReferralCode;
      TextView tvMyReferralCode = ViewBindings.findChildViewById(rootView, id);
      if (tvMyReferralCode == null) {
        break missingId;
      }

      id = R.id.tvProfileEmail;
      TextView tvProfileEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileEmail == null) {
        break missingId;
      }

      id = R.id.tvProfileName;
      TextView tvProfileName = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileName == null) {
        break missingId;
      }

      // The root must be a NestedScrollView or the cast throws ClassCastException.
      return new FragmentSettingsBinding((NestedScrollView) rootView, btnCopyCode, btnEditProfile,
          btnLogout, btnShareCode, btnWithdrawSettings, cardReferral, dividerPremiumCard,
          imgProfileAvatar, settingsNativeAdContainer, themeToggleGroup, tvMembershipStatus,
          tvMyReferralCode, tvProfileEmail, tvProfileName);
    }
    // getResourceName gives the full name, so a missing btnLogout reads
    // "com.example.awaazadmain:id/btnLogout"; the views before it were found, and the ones after
    // were not checked.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails here at bind time rather than as a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
