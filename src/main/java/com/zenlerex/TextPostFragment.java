/*
 * Shows one text post as a set of swipeable pages. Page 0 is a front page with the title and topic
 * tags, and each later page renders one item's HTML in a web view. The post arrives as JSON in the
 * fragment arguments. onViewCreated then starts the Firestore item query, the like lookup and the
 * view tracking. The item query's callback builds the pager adapter and only then fetches the
 * topics, which fill the tag view found on page 0. The items list, the webViews map and the liked
 * flag are shared between these async callbacks, the adapter and the options menu.
 */
package com.zenlerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.zenlerex.ui.ContentWebView;
import com.zenlerex.utils.AppHelper;
import com.zenlerex.utils.FirebaseHelper;
import com.zenlerex.utils.FirestoreHelper;
import com.zenlerex.utils.GeneralUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rd.PageIndicatorView;
import com.wang.avi.AVLoadingIndicatorView;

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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Also listens for tag taps on the front page and for scroll-end events from each content page's
 * ContentWebView; those events drive the swipe hint and the share button.
 */
public class TextPostFragment extends Fragment implements TagGroup.OnTagClickListener, ContentWebView.ScrollEndListener {
  private Unbinder unbinder;
  private Post post;
  @BindView(R.id.pager)
  ViewPager pager;
  @BindView(R.id.avi)
  AVLoadingIndicatorView avi;
  /**
   * Not bound with the other views because it lives inside the pager's front page; it is assigned
   * when the adapter inflates position 0.
   */
  TagGroup postCategoriesView;
  @BindView(R.id.pager_indicator)
  PageIndicatorView indicator;
  private List<Category> postCategories;
  @BindView(R.id.content)
  View content;
  /**
   * Stays null until the item query succeeds. The adapter, the page listener and the loading
   * indicator all read it, and pager position p shows items.get(p - 1).
   */
  private List<Item> items;
  private FirebaseDatabase db;
  private FirebaseFirestore firestore;
  private FirebaseAnalytics analytics;
  @BindView(R.id.share_fab)
  FloatingActionButton shareFab;
  private Gson gson = new GsonBuilder().create();
  private CategoryService.CategoriesData categoriesData;
  /**
   * Filled by instantiateItem and read on page selection, so a page's HTML is loaded only after
   * the pager has created its view.
   */
  private HashMap<String, WebView> webViews = new HashMap<>();
  /**
   * Mirrors whether the user's like record exists. It chooses the menu icon and decides whether a
   * tap on the like item likes or unlikes.
   */
  private boolean liked = false;

  /**
   * Serializes the post to JSON under the "post" key so that onCreate can rebuild it; the other
   * methods all read post.
   */
  public static TextPostFragment get(Post post) {
    TextPostFragment fragment = new TextPostFragment();
    Bundle args = new Bundle();
    Gson gson = new GsonBuilder().create();
    args.putString("post", gson.toJson(post));
    fragment.setArguments(args);
    return fragment;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call, onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected are
    // never invoked for this fragment.
    setHasOptionsMenu(true);
    Bundle args = getArguments();
    if (args != null) {
      post = gson.fromJson(args.getString("post"), Post.class);

      // A non-text post gets a dialog whose Runnable pops this fragment off the back stack.
      if (!post.isText()) {
        GeneralUtils.showSimpleDialogMessage(R.string.unknown_post_type, new Runnable() {
          @Override
          public void run() {
            getFragmentManager().popBackStack();
          }
        }, getContext());
      }
    }
    db = FirebaseHelper.db();
    firestore = FirestoreHelper.db();
    analytics = FirebaseAnalytics.getInstance(getContext());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_text_post, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    unbinder = ButterKnife.bind(this, view);
    // Hidden until the items are known; load() shows it only when there is more than one item.
    indicator.setVisibility(View.GONE);
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {

        // Position 0 is the front page, which has no item and no web view.
        if (position == 0) {
          //just title page
          return;
        }
        if (items == null || items.size() <= 0) {
          return;
        }
        // Offset by one for the front page, so position 3 shows items.get(2). Selecting a page
        // again reloads its HTML and records another view.
        Item item = items.get(position - 1);
        String itemId = item.getItemid();
        WebView content = webViews.get(itemId);
        setPage(content, item);
        FirebaseHelper.itemViewed(item);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    // showLoading checks items after a delay, so a query that answers within a second never shows
    // the spinner.
    showLoading();
    load();
    loadLike();
    FirebaseHelper.userHistory(post);
    FirebaseHelper.postViewed(post);
    Bundle bundle = new Bundle();
    bundle.putString("post_id", post.getPostid());
    bundle.putString("title", post.getTitle());

    analytics.logEvent("view_article", bundle);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.text_fragment, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.share) {
      share();
      return true;
    } else if (item.getItemId() == R.id.like) {
      if (post != null) {
        if (liked) {
          FirebaseHelper.unlike(post);
        } else {
          FirebaseHelper.like(post);
        }
      }
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @OnClick(R.id.share_fab)
  void share() {
    if (post == null) {
      return;
    }

    Intent share = new Intent();
    share.setAction(Intent.ACTION_SEND);
    share.putExtra(Intent.EXTRA_TEXT, PostPresenter.of(post).shareText());
    share.setType("text/plain");
    startActivity(share);
    Bundle bundle = new Bundle();
    bundle.putString("post_id", post.getPostid());
    bundle.putString("title", post.getTitle());

    analytics.logEvent("share_article", bundle);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Runs again after loadLike calls invalidateOptionsMenu, which keeps the icon in step with
    // liked.
    if (liked) {
      menu.findItem(R.id.like).setIcon(R.drawable.ic_favorite_white_36dp);
    } else {
      menu.findItem(R.id.like).setIcon(R.drawable.ic_favorite_border_white_36dp);
    }
  }

  /**
   * Sets the action bar title first so that it shows while loading, then queries the post's items
   * from Firestore and builds the pager when they arrive.
   */
  private void load() {
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    if (activity != null) {
      activity.getSupportActionBar().setTitle(post.getTitle());
    }

    OnCompleteListener listener = new OnCompleteListener<QuerySnapshot>() {
      @Override
      public void onComplete(Task<QuerySnapshot> task) {

        // The answer can arrive after the user has left the post; while the fragment is not
        // visible, nothing is touched.
        if (!isVisible()) {
          return;
        }

        if (!task.isSuccessful()) {
          GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
          return;
        }

        // Items that AppHelper.isItemPresentIn finds already present are dropped before sorting.
        // The page count is therefore the number of kept items plus one.
        items = new LinkedList<>();
        for (QueryDocumentSnapshot snapshot : task.getResult()) {
          Item item = Item.from(snapshot, post);
          if (!AppHelper.isItemPresentIn(items, item)) {
            items.add(item);
          }
        }
        AppHelper.sortItems(items);
        // The adapter reads items directly, so items must be filled before the adapter is set.
        TextPagerAdapter adapter = new TextPagerAdapter(getContext());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // For example, 3 items give 4 pages and a visible indicator, while 1 item gives a single
        // content page and no indicator.
        indicator.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        hideLoading();
        // Called after setAdapter because showTopics writes into the tag view that instantiateItem
        // finds on page 0.
        loadTopics();
      }
    };

    FirestoreConfig.itemsRef(firestore, post.getPostid()).get().addOnCompleteListener(listener);
  }


  /**
   * Waits one second and shows the spinner only if the fragment is still visible and items is
   * still null.
   */
  private void showLoading() {
    avi.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!isVisible()) {
          return;
        }

        if (items == null) {
          avi.show();
        }
      }
    }, 1000);
  }

  /**
   * If the delayed show from showLoading runs after this, it finds items already set and does
   * nothing, so the spinner stays hidden.
   */
  private void hideLoading() {
    avi.post(new Runnable() {
      @Override
      public void run() {
        if (isVisible()) {
          avi.hide();
        }
      }
    });
  }

  /**
   * Parses the item's HTML with Jsoup and appends a stylesheet link to its head. It then loads the
   * HTML with the asset folder as base URL, so relative references resolve against the app's
   * assets.
   */
  private void setPage(WebView content, Item item) {
    Document doc = Jsoup.parse(item.getText_content());
    doc.head().appendElement("link").attr("rel", "stylesheet").attr("type", "text/css").attr("href", "https://content.example/css/text_content.css");
    content.loadDataWithBaseURL("file:///android_asset/.", doc.outerHtml(), "text/html", "UTF-8", null);
  }

  /**
   * Waits for both the post's topic ids and the full category data. The jdeferred done callback
   * runs once both resolve, and the first rejection goes to fail instead.
   */
  private void loadTopics() {
    Promise<List<String>, DatabaseError, Integer> postTopics = PostService.get().postCategories(post.getPostid());
    Promise<CategoryService.CategoriesData, DatabaseError, Integer> categoriesPromise = CategoryService.get().categories();
    DefaultDeferredManager deferredManager = new DefaultDeferredManager();
    deferredManager.when(postTopics, categoriesPromise).done(new DoneCallback<MultipleResults>() {
      @Override
      public void onDone(MultipleResults multipleResults) {
        // Results keep the order in which the promises were passed to when(): 0 holds the topic
        // ids and 1 the category data. categoriesData is kept for onTagClick.
        List<String> topicIds = (List<String>) multipleResults.get(0).getResult();
        categoriesData = (CategoryService.CategoriesData) multipleResults.get(1).getResult();
        HashMap<String, Category> categoryHashMap = categoriesData.categoriesMap;
        postCategories = new LinkedList<>();
        for (String topicId : topicIds) {
          // The list keeps the order of topicIds, and the tags are built in this same order. An id
          // with no category behind it is skipped.
          Category category = categoryHashMap.get(topicId);
          if (category != null) {
            postCategories.add(category);
          }
        }
        showTopics();
      }
    }).fail(new FailCallback<OneReject>() {
      @Override
      public void onFail(OneReject result) {
        // The user may have left the post before the topics were answered.
        if (!isVisible()) {
          return;
        }
        GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
      }
    });
  }

  /**
   * Builds the tag names in the order of postCategories, so a tag's position indexes straight back
   * into that list in onTagClick.
   */
  private void showTopics() {
    List<String> topics = new ArrayList<>(postCategories.size());
    for (Category category : postCategories) {
      topics.add(category.getName());
    }
    postCategoriesView.setVisibility(View.VISIBLE);
    postCategoriesView.setTags(topics);
    postCategoriesView.setOnTagClickListener(this);
  }

  /**
   * pos matches an index in postCategories because showTopics built the tags in that order. The
   * host activity is cast to MainActivity.
   */
  @Override
  public void onTagClick(TagGroup tagGroup, String tag, int pos) {
    MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      activity.showCategory(postCategories.get(pos), categoriesData.subCategoriesMap);
    }
  }

  /**
   * Registers a value listener on the user's like record. Each change sets liked from whether the
   * record exists and rebuilds the menu, so the icon updates.
   */
  private void loadLike() {
    FirebaseHelper.loadLike(post, new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        if (!isVisible()) {
          return;
        }
        liked = snapshot.exists();
        Activity activity = getActivity();
        if (activity != null) {
          activity.invalidateOptionsMenu();
        }
      }

      @Override
      public void onCancelled(DatabaseError error) {

      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After unbinding, the bound views are null; the async callbacks check isVisible before they
    // use them.
    unbinder.unbind();
  }

  /**
   * Creates pages on demand from items. Page 0 is the front page and page n shows items.get(n -
   * 1).
   */
  private class TextPagerAdapter extends PagerAdapter {
    private Context mContext;

    TextPagerAdapter(Context context) {
      mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      ViewGroup layout = null;
      if (position == 0) {
        layout = (ViewGroup) inflater.inflate(R.layout.text_post_front_page, container, false);
        TextView title = layout.findViewById(R.id.title);
        title.setText(post.getTitle());
        // The fragment's tag view is assigned here, which is why it is not bound in onViewCreated.
        postCategoriesView = layout.findViewById(R.id.topics);
        postCategoriesView.setGravity(TagGroup.TagGravity.MIDDLE);
        Button continueButton = layout.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Jumps to position 1, the first item's page.
            pager.setCurrentItem(1);
          }
        });
      } else {
        layout = (ViewGroup) inflater.inflate(R.layout.text_page_item, container, false);
        ContentWebView content = layout.findViewById(R.id.webview);
        // Registers the web view under its item id so onPageSelected can find it; the view stays
        // empty until its page is selected.
        content.setListener(TextPostFragment.this);
        webViews.put(items.get(position - 1).getItemid(), content);
      }
      container.addView(layout);
      return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The webViews entry stays after removal; recreating the page puts the new view under the
      // same id and replaces it.
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      // With no items this is 1: the front page alone.
      return items.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the inflated layout itself as the page key, so an identity check
      // is enough here.
      return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      if (position == 0) {
        return post.getTitle();
      } else {
        return items.get(position - 1).getTitle();
      }
    }
  }

  /**
   * The current position equals items.size() only on the last content page. With 3 items, reaching
   * the end on positions 1 and 2 shows the swipe hint, and reaching it on position 3 shows the
   * share button.
   */
  @Override
  public void onScrollEndReached(ContentWebView contentWebView) {
    if (items != null && items.size() > 1 && pager.getCurrentItem() < items.size()) {
      Toast.makeText(contentWebView.getContext(), R.string.swipe_next_screen, Toast.LENGTH_SHORT).show();
    }

    if (pager.getCurrentItem() == items.size()) {
      shareFab.show();
    }
  }

  /**
   * Scrolling back up from the end hides the share button again.
   */
  @Override
  public void onScrollEndLeft(ContentWebView contentWebView) {
    shareFab.hide();
  }
}
