/*
 * Binds the fragment_appartement_detail layout under a ConstraintLayout root: two cards, a
 * toolbar, a RecyclerView, a ScrollView, a shimmer layout and several TextViews. inflate builds
 * the tree and passes its root to bind; bind also accepts a tree obtained elsewhere. bind checks
 * thirteen ids in a fixed order and builds one immutable instance only if all are present.
 * Otherwise it throws a NullPointerException naming the first view it could not find.
 */
package com.FennoVex.conciergerie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.FennoVex.conciergerie.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;

/**
 * Binding généré pour fragment_appartement_detail.xml
 */
public final class FragmentAppartementDetailBinding implements ViewBinding {
    /**
     * Top of the tree, typed as ConstraintLayout so getRoot returns it without a cast.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialCardView cardAppartement;

    @NonNull
    public final MaterialCardView cardLocationActive;

    @NonNull
    public final MaterialToolbar detailToolbar;

    /**
     * bind only finds this RecyclerView; it attaches no adapter or layout manager, and those are
     * left to the caller.
     */
    @NonNull
    public final RecyclerView recyclerLocations;

    @NonNull
    public final ScrollView scrollDetailAppartement;

    /**
     * The ShimmerFrameLayout from the Facebook Shimmer library is held like any other view; the
     * binding neither starts nor stops its animation.
     */
    @NonNull
    public final ShimmerFrameLayout shimmerLayout;

    @NonNull
    public final TextView stayCacheStatus;

    @NonNull
    public final TextView tvAdresseAppartement;

    @NonNull
    public final TextView tvDatesLocation;

    @NonNull
    public final TextView tvLocataire;

    @NonNull
    public final TextView tvNomAppartement;

    @NonNull
    public final TextView tvProprietaire;

    @NonNull
    public final TextView tvTitleHistorique;

    /**
     * Private; the thirteen view parameters follow the lookup order in bind, and each field is
     * assigned once from them.
     */
    private FragmentAppartementDetailBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialCardView cardAppartement,
            @NonNull MaterialCardView cardLocationActive,
            @NonNull MaterialToolbar detailToolbar,
            @NonNull RecyclerView recyclerLocations,
            @NonNull ScrollView scrollDetailAppartement,
            @NonNull ShimmerFrameLayout shimmerLayout,
            @NonNull TextView stayCacheStatus,
            @NonNull TextView tvAdresseAppartement,
            @NonNull TextView tvDatesLocation,
            @NonNull TextView tvLocataire,
            @NonNull TextView tvNomAppartement,
            @NonNull TextView tvProprietaire,
            @NonNull TextView tvTitleHistorique) {
        this.rootView = rootView;
        this.cardAppartement = cardAppartement;
        this.cardLocationActive = cardLocationActive;
        this.detailToolbar = detailToolbar;
        this.recyclerLocations = recyclerLocations;
        this.scrollDetailAppartement = scrollDetailAppartement;
        this.shimmerLayout = shimmerLayout;
        this.stayCacheStatus = stayCacheStatus;
        this.tvAdresseAppartement = tvAdresseAppartement;
        this.tvDatesLocation = tvDatesLocation;
        this.tvLocataire = tvLocataire;
        this.tvNomAppartement = tvNomAppartement;
        this.tvProprietaire = tvProprietaire;
        this.tvTitleHistorique = tvTitleHistorique;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAppartementDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses a null parent, so the root is left unattached and its XML layout parameters are not
        // applied by the inflater.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAppartementDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach. When attachToParent is true the root is added
        // manually, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_appartement_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAppartementDetailBinding bind(@NonNull View rootView) {
        int id;
        // The lookups search the whole tree beneath rootView, so how deeply a view is nested does
        // not affect bind. A null result breaks out of this labeled block with id still set to the
        // failed lookup.
        missingId: {
            id = R.id.cardAppartement;
            MaterialCardView cardAppartement = ViewBindings.findChildViewById(rootView, id);
            if (cardAppartement == null) {
                break missingId;
            }

            id = R.id.cardLocationActive;
            MaterialCardView cardLocationActive = ViewBindings.findChildViewById(rootView, id);
            if (cardLocationActive == null) {
                break missingId;
            }

            id = R.id.detailToolbar;
            MaterialToolbar detailToolbar = ViewBindings.findChildViewById(rootView, id);
            if (detailToolbar == null) {
                break missingId;
            }

            id = R.id.recyclerLocations;
            RecyclerView recyclerLocations = ViewBindings.findChildViewById(rootView, id);
            if (recyclerLocations == null) {
                break missingId;
            }

            id = R.id.scrollDetailAppartement;
            ScrollView scrollDetailAppartement = ViewBindings.findChildViewById(rootView, id);
            if (scrollDetailAppartement == null) {
                break missingId;
            }

            id = R.id.shimmerLayout;
            ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
            if (shimmerLayout == null) {
                break missingId;
            }

            id = R.id.stayCacheStatus;
            TextView stayCacheStatus = ViewBindings.findChildViewById(rootView, id);
            if (stayCacheStatus == null) {
                break missingId;
            }

            id = R.id.tvAdresseAppartement;
            TextView tvAdresseAppartement = ViewBindings.findChildViewById(rootView, id);
            if (tvAdresseAppartement == null) {
                break missingId;
            }

            id = R.id.tvDatesLocation;
            TextView tvDatesLocation = ViewBindings.findChildViewById(rootView, id);
            if (tvDatesLocation == null) {
                break missingId;
            }

            id = R.id.tvLocataire;
            TextView tvLocataire = ViewBindings.findChildViewById(rootView, id);
            if (tvLocataire == null) {
                break missingId;
            }

            id = R.id.tvNomAppartement;
            TextView tvNomAppartement = ViewBindings.findChildViewById(rootView, id);
            if (tvNomAppartement == null) {
                break missingId;
            }

            id = R.id.tvProprietaire;
            TextView tvProprietaire = ViewBindings.findChildViewById(rootView, id);
            if (tvProprietaire == null) {
                break missingId;
            }

            id = R.id.tvTitleHistorique;
            TextView tvTitleHistorique = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleHistorique == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root and throws ClassCastException for any
            // other type, even after all thirteen children were found.
            return new FragmentAppartementDetailBinding((ConstraintLayout) rootView,
                    cardAppartement, cardLocationActive, detailToolbar, recyclerLocations,
                    scrollDetailAppartement, shimmerLayout, stayCacheStatus, tvAdresseAppartement,
                    tvDatesLocation, tvLocataire, tvNomAppartement, tvProprietaire,
                    tvTitleHistorique);
        }
        // getResourceName turns the failing id into its resource name for the message. For
        // example, if only shimmerLayout is absent, the five earlier lookups succeed, the sixth
        // breaks with id equal to R.id.shimmerLayout, and the message ends with id/shimmerLayout.
        // Later views are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
