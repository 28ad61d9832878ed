/*
 * Shows one category screen: a horizontal strip of lecture types, up to five most recently
 * published posts in the category, and tags for its sub-categories. get() packs the category and
 * the sub-category map into the arguments as JSON, and onCreate parses them back. onViewCreated
 * binds the views, sets the title, prepares both lists, starts the Firestore query and logs a
 * browse event. The query callback merges results into recentPosts, toggles the empty state, then
 * fills the list and the sub-category tags. Taps on posts, tags and the more button hand
 * navigation to MainActivity.
 */
package com.zenlerex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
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
import com.zenlerex.model.firebase.Post;
import com.zenlerex.ui.ItemClickSupport;
import com.zenlerex.ui.adapters.LectureTypesAdapter;
import com.zenlerex.ui.adapters.PostsHorizonalAdapter;
import com.zenlerex.utils.AppHelper;
import com.zenlerex.utils.FirestoreHelper;
import com.zenlerex.utils.GeneralUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CategoryFragment extends Fragment implements TagGroup.OnTagClickListener,
        ItemClickSupport.OnItemClickListener {
  @BindView(R.id.recent_posts_list) RecyclerView recentPostsList;
  @BindView(R.id.sub_topics) TagGroup subCategoriesView;
  @BindView(R.id.sub_categories_container) View subCategoriesContainer;
  @BindView(R.id.recent_posts_container) View recentPostsContainer;
  @BindView(R.id.lecture_types_list) RecyclerView lectureTypesList;
  @BindView(R.id.empty) View empty;

  private FirebaseFirestore firestore;
  private Category category;
  /**
   * Maps a category id to its child categories. The whole map is passed on when a sub-category
   * opens, so deeper levels can look up their own children.
   */
  private HashMap<String, LinkedList<Category>> subCategoriesMap;

  private FirebaseAnalytics analytics;

  private Unbinder unbinder;

  /**
   * Stays null until the first successful query. The adapter and onItemClicked both index this
   * same list.
   */
  private List<Post> recentPosts;

  private Gson gson = new GsonBuilder().create();

  /**
   * Bundles hold only simple values, so both objects travel as JSON strings and are rebuilt in
   * onCreate. This lets the fragment be recreated from its arguments alone.
   */
  public static CategoryFragment get(Category category,
                                     HashMap<String, LinkedList<Category>> subCategoriesMap) {
    CategoryFragment fragment = new CategoryFragment();

    Bundle args = new Bundle();

    Gson gson = new GsonBuilder().create();

    args.putString("category", gson.toJson(category));
    args.putString("sub_categories_map", gson.toJson(subCategoriesMap));

    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      category = gson.fromJson(args.getString("category"), Category.class);

      // The TypeToken keeps the generic type. Without it, Gson would fill the map with generic
      // maps instead of Category objects.
      Type mapType = new TypeToken<HashMap<String, LinkedList<Category>>>() {}.getType();
      subCategoriesMap = gson.fromJson(args.getString("sub_categories_map"), mapType);
    }

    firestore = FirestoreHelper.db();
    analytics = FirebaseAnalytics.getInstance(getContext());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_category, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Binding must come before any view is touched. The returned unbinder is released in
    // onDestroyView.
    unbinder = ButterKnife.bind(this, view);

    AppCompatActivity activity = (AppCompatActivity) getActivity();
    if (activity != null) {
      // This dereferences category, so the fragment must have been created through get() with a
      // non-null category.
      activity.getSupportActionBar().setTitle(category.getName());
    }

    lectureTypesList.setHasFixedSize(true);
    lectureTypesList.setLayoutManager(new LinearLayoutManager(getContext(),
            LinearLayoutManager.HORIZONTAL, false));
    lectureTypesList.setAdapter(new LectureTypesAdapter(getContext(), category));

    recentPostsList.setHasFixedSize(true);
    recentPostsList.setLayoutManager(new LinearLayoutManager(getContext(),
          LinearLayoutManager.HORIZONTAL, false));

    // Row taps reach onItemClicked with the row position, which indexes recentPosts.
    ItemClickSupport.addTo(recentPostsList).setOnItemClickListener(this);

    // Sub-categories are shown only after this query succeeds, because showSubCategories runs from
    // showRecentPosts.
    loadRecentPosts();

    Bundle bundle = new Bundle();
    bundle.putString("category_id", category.getCategoryId());
    bundle.putString("title", category.getName());
    analytics.logEvent("browse_category", bundle);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After this the bound views are null. Late query callbacks avoid them through their
    // isVisible() checks.
    unbinder.unbind();
  }

  /**
   * Sub-categories are shown as name tags. onTagClick maps a tapped name back to its Category.
   */
  private void showSubCategories() {
    LinkedList<Category> subCategories = subCategoriesMap.get(category.getCategoryId());
    if (subCategories != null && subCategories.size() > 0) {
      List<String> catNames = new ArrayList<>(subCategories.size());
      for (Category cat: subCategories) {
        catNames.add(cat.getName());
      }
      subCategoriesContainer.setVisibility(View.VISIBLE);
      subCategoriesView.setTags(catNames);
      subCategoriesView.setOnTagClickListener(this);
    }
    else {
      subCategoriesContainer.setVisibility(View.GONE);
    }
  }

  private void loadRecentPosts() {
    // Fetches posts whose categories array contains this id, newest published first, at most five.
    FirestoreConfig.postsRef(firestore)
          .whereArrayContains("categories", category.getCategoryId())
          .orderBy("published", Query.Direction.DESCENDING)
          .limit(5)
          .get()
          .addOnCompleteListener(recentPostsLoadListener);
  }

  OnCompleteListener<QuerySnapshot> recentPostsLoadListener = new OnCompleteListener<QuerySnapshot>() {
    @Override
    public void onComplete(Task<QuerySnapshot> task) {
      // A result that arrives after the view is gone or hidden is dropped, since the bound views
      // may already be null.
      if (!isVisible()) {
        return;
      }
      if (task.isSuccessful()) {
        if (recentPosts == null) {
          recentPosts = new LinkedList<>();
        }
        for (QueryDocumentSnapshot document : task.getResult()) {
          Post post = Post.from(document);
          // Posts that AppHelper.isPostPresentIn reports as already in the list are skipped, so a
          // repeated load adds no duplicate rows.
          if (!AppHelper.isPostPresentIn(recentPosts, post)) {
            recentPosts.add(post);
          }
        }

        //  Toggle empty state
        if (recentPosts.size() > 0) {
          empty.setVisibility(View.GONE);
          recentPostsContainer.setVisibility(View.VISIBLE);
        }
        else {
          empty.setVisibility(View.VISIBLE);
          recentPostsContainer.setVisibility(View.GONE);
        }
        // Both outcomes go on to showRecentPosts, so the sub-categories appear even when no posts
        // were found.
        showRecentPosts();
      }
      else {
        // On failure, only a dialog is shown; the posts and sub-categories stay hidden.
        GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
      }
    }
  };

  private void showRecentPosts() {
    if (!isVisible()) {
      return ;
    }
    // A new adapter is built over the same list each time rather than updating the old one.
    PostsHorizonalAdapter adapter = new PostsHorizonalAdapter(recentPosts);
    recentPostsList.setAdapter(adapter);
    showSubCategories();
  }

  @OnClick(R.id.more_posts)
  public void more(View view) {
    MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      // Passing a null lecture type opens a paged list of every post in this category.
      activity.showSecondaryFragment(CategoryPostsFragment.get(category, null));
    }
  }

  @Override
  public void onItemClicked(RecyclerView recyclerView, int position, View v) {
    Post post = recentPosts.get(position);
    MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      activity.showPost(post);
    }
  }

  @Override
  public void onTagClick(TagGroup group, String tag, int position) {
    LinkedList<Category> subCategories = subCategoriesMap.get(category.getCategoryId());
    if (subCategories != null && subCategories.size() > 0) {
      for (Category cat : subCategories) {
        if (cat.getName().equals(tag)) {
          MainActivity activity = (MainActivity) getActivity();
          if (activity != null) {
            activity.showCategory(cat, subCategoriesMap);
          }
          Bundle bundle = new Bundle();
          bundle.putString("category_id", cat.getCategoryId());
          bundle.putString("title", cat.getName());
          analytics.logEvent("sub_category", bundle);
        }
      }
    }
  }
}
