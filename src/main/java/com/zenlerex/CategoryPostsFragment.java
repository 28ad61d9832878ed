/*
 * Shows an endlessly scrolling list of posts, newest first and PAGE_SIZE at a time, filtered by
 * category, lecture type, both, or neither. onViewCreated binds the views, schedules a delayed
 * loading indicator and adds a scroll listener that calls loadPage for each further page. It then
 * either redisplays the posts kept from an earlier view and scrolls back, or loads the first page.
 * loadPage builds the query and postsLoadListener appends the results. posts and lastPosition
 * outlive the view, while the adapter is dropped with it.
 */
package com.zenlerex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenlerex.config.FirestoreConfig;
import com.zenlerex.model.firebase.Category;
import com.zenlerex.model.firebase.Post;
import com.zenlerex.presenters.Helper;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class CategoryPostsFragment extends Fragment implements ItemClickSupport.OnItemClickListener {
  /**
   * Used as the query limit for every page.
   */
  private static final int PAGE_SIZE = 10;

  @BindView(R.id.posts) RecyclerView postsView;
  @BindView(R.id.avi) AVLoadingIndicatorView avi;
  @BindView(R.id.loading_message) AppCompatTextView loading;

  private FirebaseFirestore firestore;

  private Category category;
  /**
   * When category is null, the title comes from Helper.lectureType of this value.
   */
  private String lectureType;

  /**
   * Stays null until the first successful load and survives onDestroyView, so returning to this
   * screen reuses it.
   */
  private List<Post> posts;
  private PostsAdapter adapter;

  /**
   * -1 means no scroll position has been saved.
   */
  private int lastPosition = -1;

  private Unbinder unbinder;

  private Gson gson = new GsonBuilder().create();

  /**
   * Either argument may be left out. With both null, the query is unfiltered.
   */
  public static CategoryPostsFragment get(Category category, String lectureType) {
    CategoryPostsFragment fragment = new CategoryPostsFragment();

    Bundle args = new Bundle();
    Gson gson = new GsonBuilder().create();

    if (category != null) {
      args.putString("category", gson.toJson(category));
    }
    if (!TextUtils.isEmpty(lectureType)) {
      args.putString("lecture_type", lectureType);
    }

    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      category = gson.fromJson(args.getString("category"), Category.class);
      lectureType = args.getString("lecture_type");
    }

    firestore = FirestoreHelper.db();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_posts, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    unbinder = ButterKnife.bind(this, view);

    showLoading();

    postsView.setHasFixedSize(false);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    postsView.setLayoutManager(layoutManager);
    postsView.addItemDecoration(
          new VerticalSpaceItemDecorator(App.get()
                .getResources()
                .getDimensionPixelSize(R.dimen.margin))
    );

    // The page number only decides whether a cursor is used. The cursor itself comes from the last
    // loaded post.
    postsView.addOnScrollListener(
          new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
              loadPage(page);
            }
          }
    );

    ItemClickSupport.addTo(postsView).setOnItemClickListener(this);

    AppCompatActivity activity = (AppCompatActivity) getActivity();
    if (activity != null) {
      if (category != null) {
        activity.getSupportActionBar().setTitle(category.getName());
      }
      else {
        activity.getSupportActionBar().setTitle(Helper.lectureType(lectureType));
      }
    }

    // The view was rebuilt with data kept, so showPosts makes a new adapter for the new
    // RecyclerView, and the saved position is restored.
    if (posts != null) {
      showPosts();
      adapter.notifyDataSetChanged();
      if (lastPosition >= 0) {
        postsView.scrollToPosition(lastPosition);
      }
    }
    else {
      loadPage(0);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (postsView != null) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) postsView.getLayoutManager();
      if (layoutManager != null) {
        // For an empty list this returns RecyclerView.NO_POSITION (-1), so no scroll is restored
        // later.
        lastPosition = layoutManager.findFirstVisibleItemPosition();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
    // Dropping the adapter makes showPosts attach a new one to the next view instead of updating
    // one tied to the old RecyclerView.
    adapter = null;
  }

  private void showPosts() {
    if (!isVisible()) {
      return ;
    }
    hideLoading();
    if (adapter == null) {
      adapter = new PostsAdapter(posts);
      postsView.setAdapter(adapter);
    }
    else {
      adapter.setPosts(posts);
    }
  }

  private void loadPage(int page) {
    Query query = FirestoreConfig.postsRef(firestore)
          .orderBy("published", Query.Direction.DESCENDING)
          .limit(PAGE_SIZE);
    if (category != null) {
      query = query.whereArrayContains("categories", category.getCategoryId());
    }
    if (!TextUtils.isEmpty(lectureType)) {
      query = query.whereEqualTo("lecture_type", lectureType);
    }
    // Later pages start after the last post's published value, the field the query is ordered by.
    // For example, after 10 posts, page 1 starts after the 10th post's date.
    if (page > 0) {
      if (posts != null) {
        Post previousPost = posts.get(posts.size() - 1);
        query = query.startAfter(previousPost.getPublished());
      }
    }
    query.get()
          .addOnCompleteListener(postsLoadListener);
  }

  OnCompleteListener<QuerySnapshot> postsLoadListener = new OnCompleteListener<QuerySnapshot>() {
    @Override
    public void onComplete(Task<QuerySnapshot> task) {
      // Results arriving after the view is gone or hidden are dropped, because the bound views may
      // be null.
      if (!isVisible()) {
        return;
      }
      if (task.isSuccessful()) {
        if (posts == null) {
          posts = new LinkedList<>();
        }
        // New posts are collected separately so the inserted range is known. With 10 posts held
        // and 10 new, rows 10 to 19 are announced as inserted.
        LinkedList<Post> newPosts = new LinkedList<>();
        for (QueryDocumentSnapshot document : task.getResult()) {
          Post post = Post.from(document);
          if (!AppHelper.isPostPresentIn(posts, post)) {
            newPosts.add(post);
          }
        }

        int pos = posts.size();
        int added = newPosts.size();
        posts.addAll(newPosts);

        // Zero posts after a successful load replaces the spinner with the no-posts message.
        if (posts.size() == 0) {
          hideLoading();
          loading.setText(R.string.no_post_found);
          loading.setVisibility(View.VISIBLE);
        }
        else {
          showPosts();
          adapter.notifyItemRangeInserted(pos, added);
        }
      }
      else {
        GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
      }
    }
  };

  private void showLoading() {
    // The indicator appears only if nothing has loaded after 1000 ms, so fast loads never flash
    // it. Its message is picked at random from loading_messages.
    avi.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!isVisible()) {
          return ;
        }
        if (posts == null) {
          String[] loadingTexts = App.get().getResources().getStringArray(R.array.loading_messages);
          int idx = new Random().nextInt(loadingTexts.length);
          loading.setText(loadingTexts[idx]);
          loading.setVisibility(View.VISIBLE);
          avi.show();
        }
      }
    }, 1000);
  }

  private void hideLoading() {
    avi.hide();
    loading.setVisibility(View.GONE);
  }

  @Override
  public void onItemClicked(RecyclerView recyclerView, int position, View v) {
    // Taps can arrive before any page has loaded.
    if (posts == null) {
      return ;
    }
    Post post = posts.get(position);
    MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      activity.showPost(post);
    }
  }
}
