/*
 * Builds a home screen with three lists: a horizontal list of featured posts, a vertical list of
 * top categories and a horizontal list of lecture types. Featured post ids come from a live
 * Realtime Database listener, and each change runs a Firestore query for those posts, which are
 * then sorted back into the listener's order. Categories come from CategoryService's promise. Both
 * data-backed lists use this fragment as their click handler, which tells them apart by
 * RecyclerView and opens a post or a category in MainActivity. The database listener is kept in
 * listenerMap so that onDestroyView can remove it.
 */
package com.zenlerex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenlerex.config.FirestoreConfig;
import com.zenlerex.model.firebase.Category;
import com.zenlerex.model.firebase.Post;
import com.zenlerex.services.firebase.CategoryService;
import com.zenlerex.ui.ItemClickSupport;
import com.zenlerex.ui.adapters.LectureTypesAdapter;
import com.zenlerex.ui.adapters.PostsHorizonalAdapter;
import com.zenlerex.ui.adapters.TopCategoriesAdapter;
import com.zenlerex.utils.AppHelper;
import com.zenlerex.utils.FirebaseHelper;
import com.zenlerex.utils.FirestoreHelper;
import com.zenlerex.utils.GeneralUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class TopCategoriesFragment extends Fragment implements ItemClickSupport.OnItemClickListener {
  @BindView(R.id.categories_list)
  RecyclerView categoriesList;
  @BindView(R.id.featured_list)
  RecyclerView featuredList;
  @BindView(R.id.featured_container)
  View featuredContainer;
  @BindView(R.id.lecture_types_list)
  RecyclerView lectureTypesList;

  private Unbinder unbinder;
  private FirebaseDatabase db;
  /**
   * Replaced with a new list on every database change, so a Firestore answer can tell by list
   * identity whether it is still current.
   */
  private List<Post> featuredPosts;
  private List<Category> categories;
  /**
   * Passed on to MainActivity.showCategory together with the tapped category.
   */
  private HashMap<String, LinkedList<Category>> subCategoriesMap;
  private FirebaseAnalytics analytics;
  /**
   * Pairs each query with its listener so that both can be unsubscribed together in onDestroyView.
   */
  Map<Query, ValueEventListener> listenerMap = new HashMap<>();


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    db = FirebaseHelper.db();
    analytics = FirebaseAnalytics.getInstance(getContext());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_top_categories, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    unbinder = ButterKnife.bind(this, view);

    // Featured posts and categories load in parallel, and neither depends on the other.
    loadFeatured();

    CategoryService.get().categories().done(new DoneCallback<CategoryService.CategoriesData>() {
      @Override
      public void onDone(CategoryService.CategoriesData categories) {
        TopCategoriesFragment.this.categories = categories.topCategories;
        subCategoriesMap = categories.subCategoriesMap;
        showList();
      }
    }).fail(new FailCallback<DatabaseError>() {
      @Override
      public void onFail(DatabaseError result) {
        GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
      }
    });

    // Set up at once, unlike the other two lists, which wait for their data.
    lectureTypesList.setHasFixedSize(true);
    LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    lectureTypesList.setLayoutManager(llm);
    lectureTypesList.setAdapter(new LectureTypesAdapter(getContext()));
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
    // Removes the featured-posts listener so it stops firing after the views are gone.
    FirebaseHelper.unsubscribeListeners(listenerMap);
  }

  /**
   * The category promise can resolve after the user has left, hence the visibility check. The
   * click support attached here sends taps to onItemClicked.
   */
  private void showList() {
    if (!isVisible()) {
      return;
    }

    // With nested scrolling off, the list scrolls together with its parent instead of on its own.
    categoriesList.setNestedScrollingEnabled(false);
    categoriesList.setHasFixedSize(true);
    RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    categoriesList.setLayoutManager(lm);
    TopCategoriesAdapter adapter = new TopCategoriesAdapter(categories, subCategoriesMap);
    categoriesList.setAdapter(adapter);
    ItemClickSupport itemClickSupport = ItemClickSupport.addTo(categoriesList);
    itemClickSupport.setOnItemClickListener(this);
  }

  private void loadFeatured() {
    // orderByValue returns the children sorted by their values; the keys are read in that order,
    // and that order becomes the display order.
    Query fpostRef = db.getReference("tamil/content/pub_fposts").orderByValue();
    ValueEventListener valueEventListener = new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        if (!isVisible()) {
          return;
        }

        if (dataSnapshot.getChildrenCount() > 0) {
          featuredContainer.setVisibility(View.VISIBLE);
        } else {
          featuredContainer.setVisibility(View.GONE);
        }
        // A fresh list on each change keeps earlier results from mixing in: a query answered
        // after a newer change has replaced its list is dropped.
        featuredPosts = new LinkedList<>();
        // Captured so that the Firestore callback can compare it against whatever featuredPosts
        // holds when the answer arrives.
        final List<Post> queriedPosts = featuredPosts;

        final List<String> featuredPostIds = new LinkedList<>();
        for (DataSnapshot postSnap : dataSnapshot.getChildren()) {
          featuredPostIds.add(postSnap.getKey());
        }

        // Firestore rejects an "in" filter with an empty list
        if (featuredPostIds.isEmpty()) {
          return;
        }

        // Fetches the posts whose postid is one of the collected keys; Source.DEFAULT reads from
        // the server and falls back to the cache when offline.
        FirestoreConfig.postsRef(FirestoreHelper.db()).whereIn("postid", featuredPostIds).get(Source.DEFAULT).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
          @Override
          public void onComplete(Task<QuerySnapshot> task) {
            if (queriedPosts != featuredPosts) {
              return;
            }
            if (task.isSuccessful()) {
              for (QueryDocumentSnapshot doc : task.getResult()) {
                Post post = Post.from(doc);
                // Posts that AppHelper.isPostPresentIn finds already in the list are skipped.
                if (!AppHelper.isPostPresentIn(featuredPosts, post)) {
                  featuredPosts.add(post);
                }
              }
              // Sorts by each post id's position in featuredPostIds. For example, with ids [b, a,
              // c] the result is b, a, c, whatever order Firestore returned.
              Collections.sort(featuredPosts, new Comparator<Post>() {
                @Override
                public int compare(Post o1, Post o2) {
                  return featuredPostIds.indexOf(o1.getPostid()) - featuredPostIds.indexOf(o2.getPostid());
                }
              });
              showFeaturedPosts();
            } else {
              GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
            }
          }
        });
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
        GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
      }
    };
    fpostRef.addValueEventListener(valueEventListener);
    listenerMap.put(fpostRef, valueEventListener);
  }

  /**
   * Sets a new adapter over the current featuredPosts on each change, so the list always shows the
   * latest query.
   */
  private void showFeaturedPosts() {
    if (!isVisible()) {
      return;
    }

    featuredList.setHasFixedSize(true);
    RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    featuredList.setLayoutManager(lm);
    PostsHorizonalAdapter adapter = new PostsHorizonalAdapter(featuredPosts);
    featuredList.setAdapter(adapter);
    ItemClickSupport itemClickSupport = ItemClickSupport.addTo(featuredList);
    itemClickSupport.setOnItemClickListener(this);
  }

  /**
   * position indexes the list behind the clicked RecyclerView: featuredPosts for the featured list
   * and categories for the category list.
   */
  @Override
  public void onItemClicked(RecyclerView recyclerView, int position, View v) {
    MainActivity activity = (MainActivity) getActivity();
    if (activity == null) {
      return;
    }
    if (recyclerView == featuredList) {
      Post post = featuredPosts.get(position);
      activity.showPost(post);
      Bundle bundle = new Bundle();
      bundle.putString("post_id", post.getPostid());
      bundle.putString("title", post.getTitle());

      analytics.logEvent("open_featured", bundle);
    } else if (recyclerView == categoriesList) {
      activity.showCategory(categories.get(position), subCategoriesMap);
    }
  }

}
