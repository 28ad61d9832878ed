/*
 * Shows a feed of posts from Firestore, newest first, loaded ten at a time as the user scrolls.
 * loadPage builds each query and hands the result to postsLoadListener, which appends only posts
 * not already held and tells the adapter which range was added. The posts list and saved scroll
 * position outlive the view, so a recreated view reuses them instead of reloading. A loading
 * message appears only if nothing has arrived after one second.
 */
package com.zenlerex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenlerex.config.FirestoreConfig;
import com.zenlerex.model.firebase.Post;
import com.zenlerex.ui.EndlessRecyclerViewScrollListener;
import com.zenlerex.ui.ItemClickSupport;
import com.zenlerex.ui.VerticalSpaceItemDecorator;
import com.zenlerex.ui.adapters.PostsAdapter;
import com.zenlerex.utils.AppHelper;
import com.zenlerex.utils.FirestoreHelper;
import com.zenlerex.utils.GeneralUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class PostsFragment extends Fragment implements ItemClickSupport.OnItemClickListener{
    private static final int PAGE_SIZE = 10;
    private Unbinder unbinder;

    @BindView(R.id.posts)
    RecyclerView postsView;

    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;

    @BindView(R.id.loading_message)
    AppCompatTextView loading;

    /**
     * -1 means no position has been saved yet; onViewCreated only scrolls when the value is 0 or
     * more.
     */
    private int lastPosition = -1;
    private FirebaseFirestore firestore;
    private List<Post> posts;
    private PostsAdapter adapter;

    /**
     * Shared by every page load. For example, with 10 posts shown and a page of 10 where 2 are
     * already present, 8 are appended and the adapter is told of 8 insertions starting at position
     * 10.
     */
    OnCompleteListener<QuerySnapshot> postsLoadListener = new OnCompleteListener<QuerySnapshot>() {
        @Override
        public void onComplete(Task<QuerySnapshot> task) {
            // Results that arrive after the view is gone are dropped, and posts is not extended
            // for that page.
            if (!isVisible()) return;
            if (task.isSuccessful()) {
                if (posts == null) posts = new LinkedList<>();

                List<Post> newPosts = new LinkedList<>();
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Post post = Post.from(document);
                    if (!AppHelper.isPostPresentIn(posts, post)) {
                        newPosts.add(post);
                    }
                }

                // The count is taken before addAll, so it is the start index of the inserted
                // range.
                final int oldPostsCount = posts.size();
                int newPostsCount = newPosts.size();
                posts.addAll(newPosts);
                // showPosts makes sure an adapter exists before it is notified of the insertion.
                showPosts();
                adapter.notifyItemRangeInserted(oldPostsCount, newPostsCount);
            } else {
                GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firestore = FirestoreHelper.db();
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_posts, container, false);

    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        // Prepare post list view.
        showLoading();
        postsView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        postsView.setLayoutManager(layoutManager);
        VerticalSpaceItemDecorator itemDecorator = new VerticalSpaceItemDecorator(
                App.get().getResources()
                        .getDimensionPixelSize(R.dimen.margin));
        postsView.addItemDecoration(itemDecorator);
        // Each scroll near the end requests another page. Only zero versus non-zero matters,
        // because loadPage pages from the last loaded post.
        postsView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadPage(page);
            }
        });
        // The context is cast to AppCompatActivity, so the host must be one.
        AppCompatActivity activity = (AppCompatActivity) getContext();
        if (activity != null) {
            activity.getSupportActionBar().setTitle(R.string.feed);
        }

        ItemClickSupport.addTo(postsView).setOnItemClickListener(this);

        // posts survives onDestroyView, so a recreated view shows the existing feed and restores
        // its position instead of fetching page 0 again.
        if (posts != null) {
            showPosts();
            adapter.notifyDataSetChanged();
            if (lastPosition >= 0) {
                postsView.scrollToPosition(lastPosition);
            }
        } else  {
            loadPage(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (postsView != null) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager) postsView.getLayoutManager());
            if (layoutManager != null) {
                // Saved here and applied by onViewCreated when the view is rebuilt.
                lastPosition = layoutManager.findFirstVisibleItemPosition();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Dropping the adapter makes showPosts build a new one for the next RecyclerView.
        adapter = null;
    }

    private void loadPage(int page) {
        Query query = FirestoreConfig.postsRef(firestore)
                .orderBy("published", Query.Direction.DESCENDING)
                .limit(PAGE_SIZE);
        // Later pages start after the published value of the last held post. Page 0 fetches the
        // newest PAGE_SIZE posts.
        if (page > 0 && posts != null) {
            query = query.startAfter(posts.get(posts.size() - 1).getPublished());
        }

        query.get().addOnCompleteListener(postsLoadListener);
    }

    private void showPosts() {
        if (!isVisible()) return;
        hideLoading();
        if (adapter == null) {
            adapter = new PostsAdapter(posts);
            postsView.setAdapter(adapter);
        } else {
            adapter.setPosts(posts);
        }
    }

    private void showLoading() {
        // Because of the one-second delay, fast loads never show the indicator. The check on posts
        // skips it if a page has already arrived.
        avi.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isVisible()) return;
                                if (posts == null) {
                                    String[] messages = App.get().getResources().getStringArray(R.array.loading_messages);
                                    loading.setText(messages[new Random().nextInt(messages.length)]);
                                    loading.setVisibility(View.VISIBLE);
                                    avi.show();
                                }
                            }
                        }
                , 1000);
    }

    private void hideLoading() {
        if (!isVisible()) return;
        avi.hide();
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // position indexes posts directly, because the adapter shows that same list.
        Post post = posts.get(position);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.showPost(post);
        }
    }
}
