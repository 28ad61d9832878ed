/*
 * Runs a search by writing a request under a freshly pushed key in Firebase Realtime Database and
 * listening on the node with the same key under the responses path. A successful response with
 * hits leads to parallel fetches of each hit's post, and also its item for item hits. jdeferred
 * waits for all of them, and the items are grouped under their posts in hit order before they are
 * shown in a list. A search can start from the keyboard's search action, the search button, a
 * quick-search tag or a query passed in arguments, and each passes a connectivity check first. The
 * current response reference and its listener are kept so a newer search or destruction can detach
 * them.
 */
package com.zenlerex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.aotasoft.taggroup.TagGroup;
import com.zenlerex.model.firebase.Hit;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;
import com.zenlerex.model.firebase.SearchRequest;
import com.zenlerex.model.firebase.SearchResult;
import com.zenlerex.presenters.SearchResultPresenter;
import com.zenlerex.ui.VerticalSpaceItemDecorator;
import com.zenlerex.ui.adapters.SearchResultsAdapter;
import com.zenlerex.utils.FirebaseHelper;
import com.zenlerex.utils.GeneralUtils;
import com.zenlerex.utils.OnlineTask;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;
import org.jdeferred.multiple.OneResult;

public
class SearchFragment extends Fragment implements SearchResultsAdapter.ClickListener {

    /**
     * These views are assigned in onViewCreated and cleared in onDestroyView, so they can be used
     * only between those two calls.
     */
    @BindView (R.id.results) RecyclerView resultsView;
    @BindView (R.id.search_bar) EditText searchBar;
    @BindView (R.id.no_results) View noResultsLayout;
    @BindView (R.id.no_results_text) TextView noResultsView;
    @BindView (R.id.quick_searches) TagGroup quickSearchesView;
    @BindView (R.id.quick_search) View quickSearchContainer;
    @BindView (R.id.search_progress) View progress;
    @BindView (R.id.search_button) View searchButton;

    private Unbinder unbinder;

    private FirebaseDatabase db;
    private FirebaseAnalytics analytics;

    /**
     * Holds the latest pushed request node; its key also names the node that resultReference
     * points at.
     */
    private DatabaseReference requestReference;
    private DatabaseReference resultReference;
    /**
     * Only the newest search's listener is tracked, so it can be removed when another search
     * starts or the fragment is destroyed.
     */
    private ValueEventListener lastListener;

    private SearchResultsAdapter adapter;
    /**
     * Keyed by post so that hits on the same post share one presenter; insertion order keeps the
     * position of each post's first hit. It is null after a search that found nothing.
     */
    private LinkedHashMap<Post, SearchResultPresenter> groupedSearchResults;

    public static
    SearchFragment get (String query)
    {
        final SearchFragment fragment = new SearchFragment();
        // A null or empty query leaves the arguments unset, so the new fragment opens on quick
        // searches instead of searching.
        if (!TextUtils.isEmpty( query )) {
            final Bundle bundle = new Bundle();
            bundle.putString( "query", query );
            fragment.setArguments( bundle );
        }

        return fragment;
    }

    @Override
    public 
    void onCreate (Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        this.db = FirebaseHelper.db();
        this.analytics = FirebaseAnalytics.getInstance( getContext() );
    }

    @Nullable
    @Override
    public 
    View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState)
    {
        return inflater.inflate( R.layout.fragment_search, container, false );
    }

    @Override
    public 
    void onViewCreated (View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated( view, savedInstanceState );

        this.unbinder = ButterKnife.bind( this, view );

        resultsView.setHasFixedSize( false );
        final RecyclerView.LayoutManager layoutManager
                = new LinearLayoutManager( getContext() );
        resultsView.setLayoutManager( layoutManager );
        // Results are spaced apart by the margin dimension, read from the application's resources.
        resultsView.addItemDecoration( new VerticalSpaceItemDecorator(
                App.get().getResources().getDimensionPixelSize( R.dimen.margin ) ) );

        searchBar.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public 
            boolean onEditorAction (TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search( searchBar.getText().toString() );
                    return true;
                }
                return false;
            }
        } );

        final Bundle bundle = getArguments();
        // With a query argument present the quick-search tags are never set up; showResults hides
        // their container anyway.
        if (bundle == null || bundle.getString( "query", null ) == null)
            setupQuickSearch();
        else
            kickoffSearch( bundle.getString( "query" ) );
    }

    @Override
    public 
    void onDestroyView ()
    {
        super.onDestroyView();

        // Nulls every bound view field. Callbacks that arrive later must check isVisible before
        // touching views. The adapter goes with the list, so the next view's list gets its own.
        unbinder.unbind();
        this.adapter = null;
    }

    @Override
    public
    void onDestroy ()
    {
        super.onDestroy();

        // A response still awaited is not listened for once the fragment is gone.
        if (this.resultReference != null && this.lastListener != null)
            this.resultReference.removeEventListener( this.lastListener );
    }

    /**
     * The view fields are touched right away, so a fragment that is not visible drops the search
     * silently.
     */
    void startSearch (final String query)
    {
        if (!isVisible())
            return;

        // The spinner stands in for the button until showResults or showSearchFailed swaps them
        // back.
        progress.setVisibility( View.VISIBLE );
        searchButton.setVisibility( View.GONE );

        // push() makes a unique key on the client, and that key ties this request to its response
        // node.
        this.requestReference = this.db.getReference( "tamil/search/requests" ).push();

        // Detaching the previous listener stops an answer to an older query from overwriting the
        // results of this one.
        if (this.resultReference != null && this.lastListener != null)
            this.resultReference.removeEventListener( this.lastListener );

        this.resultReference = this.db.getReference( "tamil/search/responses" ).child(
                requestReference.getKey() );

        // Bridges the value listener below to the done and fail chain; it is resolved with the
        // parsed response or rejected on cancellation.
        final DeferredObject<SearchResult, DatabaseError, Void> searchResultPromise =
                new DeferredObject<>();
        searchResultPromise.promise().done(
                new DoneCallback<SearchResult>() {
                    @Override
                    public
                    void onDone (SearchResult result)
                    {
                        // There are three outcomes: success with zero hits shows the empty state,
                        // success with hits starts the fetches, and anything else, including a
                        // failed search, shows the failure dialog.
                        if (result.isSuccess() && result.getTotalResults() == 0) {
                            groupedSearchResults = null;
                            showResults( query );

                        } else if (result.isSuccess() && result.getTotalResults() > 0) {
                            final DeferredManager dm = new DefaultDeferredManager();
                            final LinkedList<Promise<?, DatabaseError, Void>> promises =
                                    new LinkedList<>();
                            // Filled from the post listeners as they answer, and read only after
                            // every promise has resolved.
                            final HashMap<String, Post> postsMap = new HashMap<>();

                            // Each hit starts one post fetch, and item hits start a second one;
                            // for example, 3 hits of which 2 are items give 5 promises.
                            for (final Hit hit : result.getResults()) {
                                final DeferredObject<Post, DatabaseError, Void> promise =
                                        new DeferredObject<>();
                                promises.add( promise.promise() );
                                db.getReference( "tamil/content/pub_posts" ).child(
                                        hit.getPostid() ).addListenerForSingleValueEvent(
                                        new ValueEventListener() {
                                            @Override
                                            public
                                            void onDataChange (DataSnapshot dataSnapshot)
                                            {
                                                final Post post = Post.from( dataSnapshot );
                                                // Keyed by the post's own id, so a later hit on the
                                                // same post replaces the entry and all hits for that
                                                // post then see one instance.
                                                postsMap.put( post.getPostid(), post );
                                                promise.resolve( post );
                                            }

                                            @Override
                                            public
                                            void onCancelled (DatabaseError databaseError)
                                            {
                                                promise.reject( databaseError );
                                            }
                                        } );

                                if (hit.getType().equals( "item" )) {
                                    final DeferredObject<DataSnapshot, DatabaseError, Void> itemPromise =
                                            new DeferredObject<>();
                                    promises.add( itemPromise.promise() );

                                    // Items are stored under their post: pub_items, then the post
                                    // id, then the item id.
                                    db.getReference( "tamil/content/pub_items" ).child(
                                            hit.getPostid() ).child(
                                            hit.getItemid() ).addListenerForSingleValueEvent(
                                            new ValueEventListener() {
                                                @Override
                                                public
                                                void onDataChange (DataSnapshot dataSnapshot)
                                                {
                                                    itemPromise.resolve( dataSnapshot );
                                                }

                                                @Override
                                                public
                                                void onCancelled (DatabaseError databaseError)
                                                {
                                                    itemPromise.reject( databaseError );
                                                }
                                            } );
                                }
                            }

                            // Resolves once every fetch has resolved and fails on the first
                            // rejection; the combined results are then walked for items.
                            dm.when( promises.toArray(
                                    new Promise[promises.size()] ) )
                              .done( new DoneCallback<MultipleResults>() {
                                  @Override
                                  public
                                  void onDone (MultipleResults results)
                                  {
                                      final HashMap<String, Item> itemsById =
                                              new HashMap<>();

                                      for (OneResult oneResult : results) {
                                          // Post results are skipped because they are already in
                                          // postsMap; only DataSnapshot results come from item
                                          // fetches.
                                          if (oneResult.getResult() instanceof DataSnapshot) {
                                              final DataSnapshot itemSnapshot =
                                                      (DataSnapshot) oneResult.getResult();
                                              // The item's parent node is keyed by the post id, so
                                              // the item can be joined to its post.
                                              final String postid =
                                                      itemSnapshot.getRef().getParent
                                                              ().getKey();
                                              final Item item = Item.from(
                                                      itemSnapshot, postsMap.get( postid ) );
                                              itemsById.put( item.getItemid(), item );
                                          }
                                      }

                                      groupedSearchResults = new LinkedHashMap<>();
                                      // A second pass over the hits keeps the server's order. For
                                      // hits P1 item a, P2, P1 item b, the result is P1 holding a
                                      // and b, followed by P2.
                                      for (Hit hit : result.getResults()) {
                                          final Post post = postsMap.get( hit.getPostid() );
                                          SearchResultPresenter presenter =
                                                  groupedSearchResults.get( post );
                                          if (presenter == null) {
                                              presenter = SearchResultPresenter.from( post );
                                              groupedSearchResults.put( post, presenter );
                                          }

                                          // Post hits only create the presenter; only item hits
                                          // add entries to it.
                                          if (hit.getType().equals( "item" )) {
                                              presenter.addItem(
                                                      itemsById.get( hit.getItemid() ) );
                                          }
                                      }
                                      showResults( query );
                                  }
                              } ).fail( new FailCallback<OneReject>() {
                                  @Override
                                  public
                                  void onFail (OneReject rejection)
                                  {
                                      // One failed post or item fetch fails the whole search.
                                      showSearchFailed();
                                  }
                              } );
                        } else {
                            // The server could not run the search.
                            showSearchFailed();
                        }
                    }
                } ).fail( new FailCallback<DatabaseError>() {
            @Override
            public
            void onFail (DatabaseError result)
            {
                showSearchFailed();
            }
        } );

        lastListener = new ValueEventListener() {
            @Override
            public
            void onDataChange (DataSnapshot dataSnapshot)
            {
                // The response node does not exist until an answer is written, and a value
                // listener is also called for that missing state, so such snapshots are ignored.
                if (!dataSnapshot.exists())
                    return;

                final SearchResult result = SearchResult.from( dataSnapshot );
                searchResultPromise.resolve( result );
            }

            @Override
            public
            void onCancelled (DatabaseError databaseError)
            {
                searchResultPromise.reject( databaseError );
            }
        };

        // Listening starts before the request is written, so the first call carries a missing
        // snapshot and is skipped.
        resultReference.addValueEventListener( lastListener );
        requestReference.setValue( SearchRequest.get( query ) );
    }

    private 
    void showResults (String query)
    {
        // This runs from database callbacks that may arrive after the view has been torn down.
        if (!isVisible())
            return;

        this.quickSearchContainer.setVisibility( View.GONE );
        this.progress.setVisibility( View.GONE );
        this.searchButton.setVisibility( View.VISIBLE );

        // Null, set when there are zero hits, and an empty map both show the no-results message
        // with the query filled in.
        if (this.groupedSearchResults == null || this.groupedSearchResults.size() == 0) {
            this.resultsView.setVisibility( View.GONE );
            this.noResultsLayout.setVisibility( View.VISIBLE );
            this.noResultsView.setText( getString( R.string.search_no_result, query ) );

        } else {
            this.noResultsLayout.setVisibility( View.GONE );
            this.resultsView.setVisibility( View.VISIBLE );

            // After onDestroyView the adapter is null, so a rebuilt view gets a fresh one;
            // otherwise the list is replaced and fully redrawn.
            if (this.adapter == null) {
                this.adapter = new SearchResultsAdapter(
                        new ArrayList<>( this.groupedSearchResults.values() ),
                        this );
                this.resultsView.setAdapter( adapter );
            } else {
                this.adapter.setResults( new ArrayList<>( this.groupedSearchResults.values() ) );
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A search that could not be answered: the spinner gives way to the button again, and the
     * user is told.
     */
    private
    void showSearchFailed ()
    {
        if (!isVisible())
            return;

        this.progress.setVisibility( View.GONE );
        this.searchButton.setVisibility( View.VISIBLE );
        GeneralUtils.showSimpleDialogMessage(
                R.string.something_went_wrong, null, getContext() );
    }

    @OnClick (R.id.search_button)
    void searchButton ()
    {
        // search ignores empty text, but the event below is still logged with the empty phrase.
        search( searchBar.getText().toString() );

        final Bundle params = new Bundle();
        params.putString( "phrase", searchBar.getText().toString() );
        analytics.logEvent( "search", params );
    }

    private 
    void setupQuickSearch ()
    {
        // Tags come from a string-array resource; tapping one fills the search bar and runs the
        // search, just like typing it.
        final String[] options = getResources().getStringArray( R.array.quick_searches );
        this.quickSearchesView.setTags( new ArrayList<>( Arrays.asList( options ) ) );
        this.quickSearchesView.setGravity( TagGroup.TagGravity.MIDDLE );

        quickSearchesView.setOnTagClickListener( new TagGroup.OnTagClickListener() {
            @Override
            public
            void onTagClick (TagGroup group, String tag, int position)
            {
                kickoffSearch( tag );

                final Bundle params = new Bundle();
                params.putString( "phrase", tag );
                analytics.logEvent( "quick_search", params );
            }
        } );
    }

    public 
    void kickoffSearch (String query)
    {
        // The query must not be null because its length is read, and the views must already be
        // bound.
        this.searchBar.setText( query );
        // Places the cursor at the end of the inserted text.
        this.searchBar.setSelection( query.length() );
        search( query );
    }

    private
    void search(final String query) {
        // Null or empty queries never reach the connectivity check.
        if (TextUtils.isEmpty( query ))
            return;

        // The first runnable starts the search, and the second shows the internet warning dialog.
        final OnlineTask searchTask = new OnlineTask(
                new Runnable() {
                    @Override
                    public
                    void run ()
                    {
                        startSearch( query );
                    }
                },
                new Runnable() {
                    @Override
                    public
                    void run ()
                    {
                        // The warning needs a visible fragment and a context, so it is skipped
                        // otherwise.
                        if (!isVisible())
                            return;

                        GeneralUtils.showSimpleDialogMessage(
                                R.string.internet_warning, null, getContext() );
                    }
                } );
        searchTask.execute();
    }

    @Override
    public 
    void onPostClicked (Post post)
    {
        final MainActivity activity = (MainActivity) getActivity();
        // The activity is null while the fragment is detached, and then no post is opened; the
        // click is still logged.
        if (activity != null)
            activity.showPost( post );

        final Bundle params = new Bundle();
        params.putString( "post_id", post.getPostid() );
        params.putString( "title", post.getTitle() );
        analytics.logEvent( "search_result_post_click", params );
    }

    @Override
    public 
    void onItemClicked (Item item)
    {
        // Only audio items start playback, but every item click is logged under the view_audio
        // event.
        if (item.isAudio())
            startPlaying( item );

        final Bundle params = new Bundle();
        params.putString( "item_id", item.getItemid() );
        params.putString( "post_id", item.getPost().getPostid() );
        params.putString( "title", item.getTitle() );
        analytics.logEvent( "view_audio", params );
    }

    private 
    void startPlaying (Item item)
    {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null)
            activity.playAudio( item );
    }
}
