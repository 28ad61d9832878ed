/*
 * Shows a video post that arrives as JSON in the fragment arguments, with its cover, part count,
 * topic tags, like state and a paged list of items read from Firestore. onViewCreated binds the
 * views and sets up the list, then starts three independent loads (items, like, topics) and logs a
 * view event. Each asynchronous callback checks isVisible before touching views, since results can
 * arrive after the view is gone. Items pile up in the items field across pages, and loadPage takes
 * its cursor from the last one, so page 0 has to complete before later pages are requested. Tag
 * positions index into postCategories and row positions index into items.
 */
package com.zenlerex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.aotasoft.taggroup.TagGroup;
import com.zenlerex.config.FirestoreConfig;
import com.zenlerex.model.firebase.Category;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;
import com.zenlerex.presenters.PostPresenter;
import com.zenlerex.services.firebase.CategoryService;
import com.zenlerex.services.firebase.PostService;
import com.zenlerex.ui.EndlessRecyclerViewScrollListener;
import com.zenlerex.ui.ItemClickSupport;
import com.zenlerex.ui.VerticalSpaceItemDecorator;
import com.zenlerex.ui.adapters.VideoItemAdapter;
import com.zenlerex.utils.AppHelper;
import com.zenlerex.utils.FirebaseHelper;
import com.zenlerex.utils.FirestoreHelper;
import com.zenlerex.utils.GeneralUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * Serves as the click listener both for the topic tags and for rows of the item list.
 */
public class VideoPostFragment extends Fragment
        implements TagGroup.OnTagClickListener, ItemClickSupport.OnItemClickListener {

    /**
     * Upper bound on documents per Firestore query, so pages 0, 1 and 2 together hold at most 30
     * items.
     */
    private static final int PAGE_SIZE = 10;

    @BindView(R.id.cover_image) SimpleDraweeView cover;
    @BindView(R.id.tracks) TextView tracks;
    @BindView(R.id.author) TextView author;
    @BindView(R.id.items) RecyclerView itemsView;
    @BindView(R.id.topics) TagGroup postCategoriesView;
    @BindView(R.id.like) AppCompatImageButton likeButton;

    private Post post;
    /**
     * Every item loaded so far, in display order. It is created by the first successful page,
     * grows as each later page is appended, and is the same list handed to the adapter.
     */
    private List<Item> items;
    private List<Category> postCategories;
    /**
     * Kept from the topics load because a tag click passes its subcategory map on to MainActivity.
     */
    private CategoryService.CategoriesData categoriesData;
    /**
     * Created lazily by showItems and nulled in onDestroyView, so a recreated view gets a fresh
     * adapter attached to its new list.
     */
    private VideoItemAdapter adapter;
    private Unbinder unbinder;
    private Gson gson = new GsonBuilder().create();
    private FirebaseAnalytics analytics;
    private FirebaseFirestore firestore;
    /**
     * Set in onAttach; load casts it to AppCompatActivity to set the action bar title, and the
     * dialogs use it as their context.
     */
    private Context context;

    /**
     * Serializes the post to JSON under the "post" key. onCreate parses the same key back, so the
     * post is rebuilt from arguments whenever the fragment is created again.
     */
    public static VideoPostFragment get(Post post) {
        VideoPostFragment postFragment = new VideoPostFragment();
        Bundle args = new Bundle();
        args.putString("post", new GsonBuilder().create().toJson(post));
        postFragment.setArguments(args);

        return postFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if(args != null) {
            post = gson.fromJson(getArguments().getString("post"), Post.class);

            // Setup carries on even for a non-video post; the dialog is given a Runnable that pops
            // the back stack to leave this screen.
            if(!post.isVideo())
                GeneralUtils.showSimpleDialogMessage(
                        R.string.unknown_post_type,
                        new Runnable() {
                            @Override
                            public void run() {
                                getFragmentManager().popBackStack();
                            }
                        }, context
                );
        }

        firestore = FirestoreHelper.db();
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_post, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views have to be bound before anything below touches them. The returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // The list takes no part in nested scrolling with an enclosing scrolling parent.
        itemsView.setNestedScrollingEnabled(false);
        itemsView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        itemsView.setLayoutManager(layoutManager);
        itemsView.addItemDecoration(
                new VerticalSpaceItemDecorator(
                        App.get().getResources().getDimensionPixelSize(R.dimen.margin_tiny)
                )
        );
        // The listener passes the next page number as the end nears. loadPage uses it only to tell
        // page 0 from later pages, because the cursor comes from the last loaded item.
        itemsView.addOnScrollListener(
                new EndlessRecyclerViewScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        loadPage(page);
                    }
                }
        );
        ItemClickSupport.addTo(itemsView).setOnItemClickListener(this);

        // The three loads run at the same time and may finish in any order; each callback checks
        // isVisible on its own.
        load();
        loadLike();
        loadTopics();

        // The view is recorded and logged every time the view is created, including on return from
        // the back stack.
        FirebaseHelper.postViewed(post);
        Bundle bundle = new Bundle();
        bundle.putString("post_id", post.getPostid());
        bundle.putString("title", post.getTitle());
        analytics.logEvent("view_video", bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Dropping the adapter with the views makes showItems build a new one for the next view
        // instead of reusing one attached to the destroyed list.
        adapter = null;
    }

    private void load() {
        // The cast assumes the host activity is an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) context;
        if (activity != null) {
            activity.getSupportActionBar().setTitle(post.getTitle());
        }
        cover.setImageURI(Uri.parse(post.coverImageUrl()));

        // The post's count is both the plural quantity and the format argument, so a count of 1
        // selects the singular form and 5 selects the plural form with 5 substituted.
        tracks.setText(
                App.get().getResources().getQuantityString(
                        R.plurals.parts,
                        post.getCount().intValue(),
                        post.getCount()
                )
        );
        // The author line is a fixed string resource and not a field of the post.
        author.setText(R.string.shaikh_yahya_silmy);

        loadPage(0);
    }

    /**
     * Page 0 reads from the start ordered by position. Later pages start after the last loaded
     * item's position: if the last of 10 loaded items has position 10, the next query returns up
     * to 10 items with larger positions.
     */
    private void loadPage(int page) {
        Query query = FirestoreConfig.itemsRef(firestore, post.getPostid())
                        .orderBy("position")
                        .limit(PAGE_SIZE);

        if (page > 0) {
            query = query.startAfter(
                    items.get(items.size() - 1).getPosition()
            );
        }
        // Every page reports to the same itemsLoadListener, which appends to items.
        query.get().addOnCompleteListener(itemsLoadListener);
    }

    /**
     * The first visible call attaches a new adapter built over items, and later calls hand the
     * grown list to the existing adapter.
     */
    private void showItems() {
        if (!isVisible()) {
            return;
        }
        if (adapter == null) {
            adapter = new VideoItemAdapter(post, items);
            itemsView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
    }

    @OnClick(R.id.share)
    void share() {
        if (post == null)
            return;
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The shared text comes from PostPresenter, and the system picks the activity that
        // receives the plain-text ACTION_SEND.
        share.putExtra(Intent.EXTRA_TEXT, PostPresenter.of(post).shareText());
        share.setType("text/plain");
        startActivity(share);
    }

    /**
     * Requests the post's category ids and the full category data together and waits on both
     * through jdeferred. done runs only when both resolve, and fail runs on the first rejection.
     */
    private void loadTopics() {
        Promise<List<String>, DatabaseError, Integer> postCategoriesPromise =
                PostService.get().postCategories(post.getPostid());

        Promise<CategoryService.CategoriesData, DatabaseError, Integer> categoriesPromise =
                CategoryService.get().categories();

        DefaultDeferredManager dm = new DefaultDeferredManager();
        dm.when(postCategoriesPromise, categoriesPromise)
                .done(new DoneCallback<MultipleResults>() {
                    @Override
                    public void onDone(MultipleResults results) {
                        // The user may have left the post before the topics arrived.
                        if (!isVisible()) {
                            return;
                        }
                        // Results come back in the order the promises were passed to when: index 0
                        // holds the ids and index 1 holds the category data.
                        List<String> postCategoryIds = (List<String>) results.get(0).getResult();
                        categoriesData =
                                (CategoryService.CategoriesData) results.get(1).getResult();

                        HashMap<String, Category> categoriesMap = categoriesData.categoriesMap;
                        postCategories = new LinkedList<>();
                        // The list is built in the same order as the tags, so a tag's position
                        // indexes straight into it. An id with no category behind it is skipped.
                        for (String categoryId : postCategoryIds) {
                            Category category = categoriesMap.get(categoryId);
                            if (category != null) {
                                postCategories.add(category);
                            }
                        }
                        showTopics();
                    }
                })
                .fail(new FailCallback<OneReject>() {
                    @Override
                    public void onFail(OneReject reject) {
                        if (!isVisible()) {
                            return;
                        }
                        GeneralUtils.showSimpleDialogMessage(
                                R.string.something_went_wrong,
                                null,
                                getContext()
                        );
                    }
                });
    }

    /**
     * The tag group is shown only after the categories are resolved, and tag names are added in
     * postCategories order.
     */
    private void showTopics() {
        List<String> postCategoryTags = new ArrayList<>(postCategories.size());

        for (Category category : postCategories) {
            postCategoryTags.add(category.getName());
        }
        postCategoriesView.setVisibility(View.VISIBLE);
        postCategoriesView.setTags(postCategoryTags);
        postCategoriesView.setOnTagClickListener(this);
    }

    @Override
    public void onTagClick(TagGroup tagGroup, String tag, int position) {
        MainActivity activity = (MainActivity) getActivity();

        if (activity != null) {
            // The position indexes postCategories directly, because the tags were built from that
            // list in order.
            activity.showCategory(postCategories.get(position), categoriesData.subCategoriesMap);
        }
    }

    /**
     * Sets the like icon from whether the like entry exists, and stores that state in the button's
     * tag for toggleLike.
     */
    private void loadLike() {
        FirebaseHelper.loadLike(post, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!isVisible()) {
                    return;
                }
                if (!dataSnapshot.exists()) {
                    likeButton.setImageResource(R.drawable.ic_favorite_border_36dp);
                    likeButton.setTag(false);
                } else {
                    likeButton.setImageResource(R.drawable.ic_favorite_36dp);
                    likeButton.setTag(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @OnClick(R.id.like)
    void toggleLike() {
        // A missing tag means the like state has not arrived yet, and it counts as not liked, so a
        // click then likes.
        if (likeButton.getTag() == null || !((Boolean)likeButton.getTag())) {
            FirebaseHelper.like(post);
        } else {
            FirebaseHelper.unlike(post);
        }
    }

    /**
     * Completion handler shared by every page query; it is ignored once the view is no longer
     * visible.
     */
    OnCompleteListener<QuerySnapshot> itemsLoadListener =
            new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if (!isVisible()) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        if (items == null) {
                            items = new LinkedList<>();
                        }
                        List<Item> newItems = new LinkedList<>();
                        Item item;

                        for (QueryDocumentSnapshot document : task.getResult()) {
                            item = Item.from(document, post);

                            // Documents already in items are skipped, so a repeated or overlapping
                            // page adds nothing.
                            if (!AppHelper.isItemPresentIn(items, item)) {
                                newItems.add(item);
                            }
                        }
                        // Only the new batch is sorted, and it is appended after the existing
                        // items.
                        AppHelper.sortItems(newItems);

                        int oldLength = items.size();
                        int newLength = newItems.size();
                        items.addAll(newItems);
                        showItems();

                        // For the first page (oldLength 0), showItems has just attached an adapter
                        // over the full list, so nothing is announced. For a later page with 10
                        // old items and 4 new ones, inserts at 10 to 13 are announced and row 9,
                        // the former last row, is redrawn. A page that adds nothing announces
                        // nothing.
                        if (oldLength > 0 && newLength > 0) {
                            adapter.notifyItemRangeInserted(oldLength, newLength);
                            adapter.notifyItemChanged(oldLength - 1);
                        }
                    } else {
                        GeneralUtils.showSimpleDialogMessage(
                                R.string.something_went_wrong,
                                null,
                                getContext()
                        );
                    }
                }
            };

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // The position indexes items because the adapter was built over the same list.
        Item item = items.get(position);

        // Opens the item's link in whatever app handles it, then records history and play and logs
        // a play event with item, post and title.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));

        FirebaseHelper.userHistory(item);
        FirebaseHelper.itemPlayed(item);

        Bundle bundle = new Bundle();
        bundle.putString("item_id", item.getItemid());
        bundle.putString("post_id", post.getPostid());
        bundle.putString("title", item.getTitle());
        analytics.logEvent("play_video", bundle);
    }
}
