/*
 * Shows the signed-in user's liked entries and recent history as two horizontal lists.
 * onViewCreated binds the views and starts loadLikes and loadHistory. Each of these keeps a live
 * listener on a per-user Realtime Database path. On every change it re-reads the keys, fetches the
 * referenced posts and items, waits for all of them together, then builds a list of
 * EntityPresenter for showLikedEntities or showHistoryEntities. Clicks on either list come back to
 * onItemClicked, which indexes into the same list that built that list's adapter.
 */
package com.zenlerex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;
import com.zenlerex.presenters.EntityPresenter;
import com.zenlerex.ui.ItemClickSupport;
import com.zenlerex.ui.adapters.EntityHorizontalAdapter;
import com.zenlerex.utils.FirebaseHelper;
import com.zenlerex.utils.GeneralUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneResult;

/**
 * Acts as the click listener for both lists; the RecyclerView passed back tells them apart.
 */
public class PersonalFragment extends Fragment implements ItemClickSupport.OnItemClickListener {

    /**
     * The bound fields are set by ButterKnife in onViewCreated and set back to null by unbind, so
     * they can only be used between those two calls.
     */
    @BindView(R.id.liked_list)
    RecyclerView likedList;
    
    /**
     * Shown in place of likedList when the user has no likes.
     */
    @BindView(R.id.empty_liked_list)
    TextView emptyLikedList;

    @BindView(R.id.history_list)
    RecyclerView historyList;

    /**
     * Holds the history list and is hidden as a whole when there is no history, so no empty
     * message is needed.
     */
    @BindView(R.id.history_container)
    View historyContainer;

    private Unbinder unbinder;
    /**
     * Set once in onCreate, so each newly created view can reuse it.
     */
    private FirebaseDatabase db;
    /**
     * Rebuilt from scratch on every likes update. Both the adapter and onItemClicked read this
     * same list, so a click position is an index into it.
     */
    private LinkedList<EntityPresenter> likedEntities;
    /**
     * Rebuilt on every history update and read by the history adapter and onItemClicked alike.
     */
    private LinkedList<EntityPresenter> historyEntities;
    /**
     * The likes and history listeners registered here are removed in onDestroyView.
     */
    private Map<Query, ValueEventListener> listenerMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = FirebaseHelper.db();
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before loadLikes and loadHistory, because their callbacks write to the
        // bound views.
        unbinder = ButterKnife.bind(this, view);

        loadLikes();
        loadHistory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This clears the bound views. The database callbacks below check isVisible() first, so
        // they return before touching them once the view is gone. The lasting listeners stop
        // here; the next view registers its own.
        unbinder.unbind();
        FirebaseHelper.unsubscribeListeners(listenerMap);
    }

    /**
     * Does nothing when no user is signed in. Each key under likes is either a bare post id or
     * "postid:itemid". For example, "p1" lists post p1, while "p1:i2" lists item i2 of post p1,
     * which also needs post p1 fetched to build the item.
     */
    private void loadLikes() {
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            // orderByValue sorts the children by their stored values in ascending order, so the
            // child with the largest value comes last.
            Query likesQuery = db.getReference(String.format("tamil/user_data/%s/likes", currentUser.getUid()))
                    .orderByValue();
            // addValueEventListener delivers the current data once and again on every change. The
            // returned listener is stored against its query so it can be removed later.
            listenerMap.put(likesQuery, likesQuery
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!isVisible()) {
                                // Fragment is no longer active. Back early
                                return;
                            }

                            // A non-empty snapshot shows the list at once, before any of the
                            // fetches below have finished.
                            if (dataSnapshot.getChildrenCount() > 0) {
                                emptyLikedList.setVisibility(View.GONE);
                                likedList.setVisibility(View.VISIBLE);

                                // These collections belong to this one snapshot, so each update
                                // starts with empty maps.
                                final LinkedList<String> likes = new LinkedList<>();
                                final HashMap<String, Post> postsMap = new HashMap<>();
                                final HashMap<String, Item> itemsMap = new HashMap<>();
                                // getChildren walks the children in the query's value order, so
                                // likes is ordered by ascending value.
                                for (DataSnapshot item : dataSnapshot.getChildren()) {
                                    likes.add(item.getKey());
                                }

                                DeferredManager dm = new DefaultDeferredManager();
                                // Holds one promise per post fetch and one per item fetch. The raw
                                // Promise type lets Post results and item snapshots share the
                                // list.
                                final LinkedList<Promise> promises = new LinkedList<>();
                                for (final String like : likes) {
                                    // When the key has no colon, split(":")[0] is the whole key,
                                    // so bare post ids and "post:item" keys both yield the post
                                    // id.
                                    final String postid = like.split(":")[0];
                                    if (!postsMap.containsKey(postid)) {
                                        final DeferredObject<Post, DatabaseError, Void> mDeferred = new DeferredObject<>();
                                        promises.add(mDeferred.promise());
                                        FirebaseHelper.fetchPost(postid, new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // The post is stored under its own getPostid, and
                                                // the lookups in the done callback depend on that
                                                // matching the post-id part of the key.
                                                Post post = Post.from(dataSnapshot);
                                                postsMap.put(post.getPostid(), post);
                                                mDeferred.resolve(post);
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // A rejection fails the combined when() promise, so
                                                // the done callback never runs and no new list is
                                                // built for this update.
                                                mDeferred.reject(databaseError);
                                            }
                                        });
                                    }

                                    if (like.contains(":")) {
                                        final String itemid = like.split(":")[1];
                                        if (!itemsMap.containsKey(itemid)) {
                                            // The item fetch resolves with the raw snapshot, not
                                            // an Item, because Item.from also needs the parent
                                            // Post. That post may not have arrived yet, so
                                            // conversion waits for the done callback.
                                            final DeferredObject<DataSnapshot, DatabaseError, Void> mDeferred = new DeferredObject<>();
                                            promises.add(mDeferred.promise());
                                            FirebaseHelper.fetchItem(postid, itemid, new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    mDeferred.resolve(dataSnapshot);
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    mDeferred.reject(databaseError);
                                                }
                                            });
                                        }
                                    }
                                }

                                if (promises.size() == 0) return;
                                // done runs only once every post and item promise has resolved. By
                                // then every fetched post is in postsMap and can be passed to
                                // Item.from.
                                dm.when(promises.toArray(new Promise[promises.size()])).
                                        done(new DoneCallback<MultipleResults>() {
                                            @Override
                                            public void onDone(MultipleResults results) {
                                                for (OneResult result : results) {
                                                    // Post promises resolve with Post objects, which are
                                                    // already in postsMap, so only the item snapshots
                                                    // need converting here.
                                                    if (result.getResult() instanceof DataSnapshot) {
                                                        DataSnapshot dataSnapshot = (DataSnapshot) result.getResult();
                                                        // The item snapshot's parent key is read as its post
                                                        // id, which pairs each item with the post fetched
                                                        // for the same key.
                                                        String postid = dataSnapshot.getRef().getParent().getKey();
                                                        Item item = Item.from(dataSnapshot, postsMap.get(postid));
                                                        itemsMap.put(item.getItemid(), item);
                                                    }
                                                }

                                                likedEntities = new LinkedList<>();
                                                // Walking the original key list keeps the snapshot's
                                                // value order and yields one entry per key, taken
                                                // from postsMap for bare ids and from itemsMap
                                                // otherwise.
                                                for (String like : likes) {
                                                    if (!like.contains(":")) {
                                                        likedEntities.add(EntityPresenter.from(postsMap.get(like)));
                                                    } else {
                                                        String itemid = like.split(":")[1];
                                                        likedEntities.add(EntityPresenter.from(itemsMap.get(itemid)));
                                                    }
                                                }

                                                // Show latest likes first.
                                                Collections.reverse(likedEntities);
                                                // showLikedEntities checks isVisible again, because
                                                // this callback can arrive after the view has been
                                                // destroyed.
                                                showLikedEntities();
                                            }
                                        });
                            } else {
                                emptyLikedList.setVisibility(View.VISIBLE);
                                likedList.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Only a generic error dialog is shown; the lists keep their current
                            // state.
                            GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
                        }
                    }));

        }
    }

    /**
     * Works like loadLikes on the history path and uses the same "postid" or "postid:itemid" keys.
     * Instead of an empty message, it shows or hides the whole historyContainer.
     */
    private void loadHistory() {
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            // limitToLast(10) keeps only the ten children with the highest values. With 15
            // entries, the five lowest by value are never loaded.
            Query historyQuery = db.getReference(String.format("tamil/user_data/%s/history", currentUser.getUid()))
                    .orderByValue()
                    .limitToLast(10);
            listenerMap.put(historyQuery, historyQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!isVisible()) {
                        // Fragment is no longer active. Back early
                        return;
                    }

                    // The container is shown right away; the list inside it fills once all fetches
                    // resolve.
                    if (dataSnapshot.getChildrenCount() > 0) {
                        historyContainer.setVisibility(View.VISIBLE);

                        final LinkedList<String> history = new LinkedList<>();
                        final HashMap<String, Post> postsMap = new HashMap<>();
                        final HashMap<String, Item> itemsMap = new HashMap<>();
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            history.add(item.getKey());
                        }

                        DeferredManager dm = new DefaultDeferredManager();
                        final LinkedList<Promise> promises = new LinkedList<>();
                        for (final String entry : history) {
                            // As in loadLikes, a bare key is its own post id and a "p1:i2" key
                            // yields post "p1".
                            final String postid = entry.split(":")[0];
                            if (!postsMap.containsKey(postid)) {
                                final DeferredObject<Post, DatabaseError, Void> mDeferred = new DeferredObject<>();
                                promises.add(mDeferred.promise());
                                FirebaseHelper.fetchPost(postid, new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        Post post = Post.from(dataSnapshot);
                                        postsMap.put(post.getPostid(), post);
                                        mDeferred.resolve(post);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        mDeferred.reject(databaseError);
                                    }
                                });
                            }

                            if (entry.contains(":")) {
                                final String itemid = entry.split(":")[1];
                                if (!itemsMap.containsKey(itemid)) {
                                    final DeferredObject<DataSnapshot, DatabaseError, Void> mDeferred = new DeferredObject<>();
                                    promises.add(mDeferred.promise());
                                    // Resolves with the snapshot so the item can be built later,
                                    // together with its parent post.
                                    FirebaseHelper.fetchItem(postid, itemid, new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            mDeferred.resolve(dataSnapshot);
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            mDeferred.reject(databaseError);
                                        }
                                    });
                                }
                            }
                        }

                        if (promises.size() == 0) return;
                        // The history list is built only if every fetch succeeds; any rejection
                        // skips the done callback.
                        dm.when(promises.toArray(new Promise[promises.size()])).
                                done(new DoneCallback<MultipleResults>() {
                                    @Override
                                    public void onDone(MultipleResults results) {
                                        for (OneResult result : results) {
                                            if (result.getResult() instanceof DataSnapshot) {
                                                DataSnapshot dataSnapshot = (DataSnapshot) result.getResult();
                                                // The parent of the item snapshot's reference is
                                                // read as the post id for the lookup in postsMap.
                                                String postid = dataSnapshot.getRef().getParent().getKey();
                                                Item item = Item.from(dataSnapshot, postsMap.get(postid));
                                                itemsMap.put(item.getItemid(), item);
                                            }
                                        }

                                        historyEntities = new LinkedList<>();
                                        // Each history key maps to one presenter, kept in the
                                        // snapshot's value order before the reversal below.
                                        for (String entry : history) {
                                            if (!entry.contains(":")) {
                                                historyEntities.add(EntityPresenter.from(postsMap.get(entry)));
                                            } else {
                                                String itemid = entry.split(":")[1];
                                                historyEntities.add(EntityPresenter.from(itemsMap.get(itemid)));
                                            }
                                        }

                                        // Show latest history entries first.
                                        Collections.reverse(historyEntities);
                                        showHistoryEntities();
                                    }
                                });
                    } else {
                        // Empty history hides the whole section, including its heading area.
                        historyContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed history query leaves the section as it is and shows the generic
                    // error dialog.
                    GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
                }
            }));

        }
    }

    /**
     * Builds a new layout manager and adapter on every call instead of updating the old ones, so
     * the list always matches likedEntities. The isVisible check keeps it from touching views that
     * have been unbound.
     */
    private void showLikedEntities() {
        if (!isVisible()) return;
        if (likedEntities != null && likedEntities.size() > 0) {
            emptyLikedList.setVisibility(View.GONE);
            likedList.setVisibility(View.VISIBLE);
            likedList.setHasFixedSize(true);
            likedList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            EntityHorizontalAdapter adapter = new EntityHorizontalAdapter(likedEntities);
            likedList.setAdapter(adapter);
            // Clicks route to onItemClicked, which tells this list apart by reference.
            ItemClickSupport.addTo(likedList).setOnItemClickListener(this);
        } else  {
            emptyLikedList.setVisibility(View.VISIBLE);
            likedList.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showLikedEntities, but an empty or missing list hides historyContainer.
     */
    private void showHistoryEntities() {
        if (!isVisible()) return;
        if (historyEntities != null && historyEntities.size() > 0) {
            historyContainer.setVisibility(View.VISIBLE);
            historyList.setHasFixedSize(true);
            historyList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            EntityHorizontalAdapter adapter = new EntityHorizontalAdapter(historyEntities);
            historyList.setAdapter(adapter);
            ItemClickSupport.addTo(historyList).setOnItemClickListener(this);
        } else  {
            historyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Compares the clicked RecyclerView by reference with the two bound lists to pick the
        // matching presenter list. A view that is neither list is ignored.
        List<EntityPresenter> entities = recyclerView == likedList ? likedEntities : recyclerView == historyList ? historyEntities : null;
        if (entities == null) return;
        // open receives the host cast to MainActivity, so the host must be one.
        entities.get(position).open((MainActivity) getActivity());
    }
}
