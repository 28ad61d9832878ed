/*
 * Connects SearchFragment to its layout: the constructor looks up each view by id, stores it in
 * the fragment's matching field and hooks the search button's clicks to the fragment's
 * searchButton method. unbind undoes this by clearing every field and the click listener. The
 * required lookups throw when an id is missing or its view has an unexpected type.
 */
package com.zenlerex;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aotasoft.taggroup.TagGroup;

public
class SearchFragment_ViewBinding implements Unbinder {

    /**
     * Held until unbind; null then marks the bindings as cleared, so a second unbind throws.
     */
    private SearchFragment target;

    /**
     * Kept apart from the fragment's field so unbind can still reach the button after that field
     * has been nulled.
     */
    private View searchButtonView;

    @UiThread
    public 
    SearchFragment_ViewBinding (final SearchFragment target, View source)
    {
        this.target = target;

        target.resultsView = Utils.findRequiredViewAsType(
                source, R.id.results, "field 'resultsView'", RecyclerView.class );
        target.searchBar = Utils.findRequiredViewAsType(
                source, R.id.search_bar, "field 'searchBar'", EditText.class );
        target.noResultsLayout = Utils.findRequiredView(
                source, R.id.no_results, "field 'noResultsLayout'" );
        target.noResultsView = Utils.findRequiredViewAsType(
                source, R.id.no_results_text, "field 'noResultsView'", TextView.class );
        target.quickSearchesView = Utils.findRequiredViewAsType(
                source, R.id.quick_searches, "field 'quickSearchesView'", TagGroup.class );
        target.quickSearchContainer = Utils.findRequiredView(
                source, R.id.quick_search, "field 'quickSearchContainer'" );
        target.progress = Utils.findRequiredView(
                source, R.id.search_progress, "field 'progress'" );
        View view;
        view = Utils.findRequiredView( source, R.id.search_button, "field 'searchButton' and method 'searchButton'" );
        target.searchButton = view;
        searchButtonView = view;
        // The debouncing listener drops repeat taps that come in quick succession.
        view.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public
            void doClick (View v)
            {
                target.searchButton();
            }
        } );
    }

    @Override
    public 
    void unbind ()
    {
        SearchFragment target = this.target;
        if (target == null) throw new IllegalStateException( "Bindings already cleared." );
        this.target = null;

        target.resultsView = null;
        target.searchBar = null;
        target.noResultsLayout = null;
        target.noResultsView = null;
        target.quickSearchesView = null;
        target.quickSearchContainer = null;
        target.progress = null;
        target.searchButton = null;

        // Removing the listener stops the button from keeping a reference to the fragment.
        searchButtonView.setOnClickListener( null );
        searchButtonView = null;
    }
}
