/*
 * Shows one audio post with its cover, title, track count, topics, like state and a paged list of
 * its items, and plays those items through the host activity's media controller. The post arrives
 * as JSON in the fragment arguments and is parsed in onCreate. onViewCreated binds the views and
 * starts the item, like and topic loads, and every callback returns early once the fragment is no
 * longer visible. Items are fetched from Firestore ten at a time, deduplicated and appended to the
 * list handed to the adapter. A media controller callback, registered between onResume and
 * onPause, keeps the adapter's current media id and the affected rows up to date. The host
 * activity is cast to AppCompatActivity, MainActivity and MediaControllerInterface.
 */
package com.zenlerex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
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
import com.zenlerex.ui.adapters.AudioItemAdapter;
import com.zenlerex.utils.AppHelper;
import com.zenlerex.utils.FirebaseHelper;
import com.zenlerex.utils.FirestoreHelper;
import com.zenlerex.utils.GeneralUtils;
import com.zenlerex.utils.LocalStorageHelper;
import com.zenlerex.utils.OnlineTask;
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

public class AudioPostFragment extends Fragment
    implements TagGroup.OnTagClickListener, ItemClickSupport.OnItemClickListener {
  /**
   * Limit for each Firestore item query. loadPage pages by position rather than by offset, so
   * changing this value only changes the batch size.
   */
  private static final int PAGE_SIZE = 10;
  private Unbinder unbinder;
  private Context context;
  private FirebaseFirestore firestore;
  private FirebaseAnalytics analytics;
  private Post post;
  /**
   * All loaded items in display order. The list is created on the first successful page and passed
   * to the adapter, and row positions from the adapter and the click listeners index into it. It
   * is null until that first page arrives.
   */
  private List<Item> items;
  private Gson gson = new GsonBuilder().create();
  private AudioItemAdapter adapter;

  @BindView(R.id.items) RecyclerView itemsView;
  @BindView(R.id.tracks) TextView tracks;
  @BindView(R.id.author) TextView author;
  @BindView(R.id.topics) TagGroup postCategoriesView;
  @BindView(R.id.like) AppCompatImageButton likeButton;
  @BindView(R.id.avi) AVLoadingIndicatorView avi;
  @BindView(R.id.cover_image) SimpleDraweeView cover;
  private List<Category> postCategories;
  /**
   * Media id last handed to the adapter as playing. updateCurrentPlaying compares the new id
   * against it to find which old row to refresh.
   */
  private String currentMediaId;
  /**
   * Kept from the topics load so onTagClick can pass along the subcategory map.
   */
  private CategoryService.CategoriesData categoriesData;

  /**
   * The post travels as JSON in the arguments, and onCreate reads it back under the same "post"
   * key.
   */
  public static AudioPostFragment get(Post post) {
    AudioPostFragment fragment = new AudioPostFragment();
    Bundle bundle = new Bundle();
    bundle.putString("post", new GsonBuilder().create().toJson(post));
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      post = gson.fromJson(bundle.getString("post"), Post.class);
      // For a non-audio post this passes a runnable that pops this fragment off the back stack to
      // the dialog helper. The setup below still runs in the meantime.
      if (!post.isAudio()) {
        GeneralUtils.showSimpleDialogMessage(R.string.unknown_post_type, new Runnable() {
          @Override
          public void run() {
            getFragmentManager().popBackStack();
          }
        }, context);
      }
    }

    firestore = FirestoreHelper.db();
    analytics = FirebaseAnalytics.getInstance(getContext());
  }

  @Override
  public void onResume() {
    super.onResume();

    // getMediaController returns null while the activity has no controller set, and registration
    // is skipped in that case.
    MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
    if (mediaController != null) {
      mediaController.registerCallback(mMediaControllerCallback);
    }
    // Refreshes the rows right away, because playback may have changed while the callback was
    // unregistered.
    updateCurrentPlaying();
  }

  @Override
  public void onPause() {
    super.onPause();

    MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
    if (mediaController != null) {
      mediaController.unregisterCallback(mMediaControllerCallback);
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_audio_post, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Binding has to come before showLoading, which posts its delayed check on the avi view.
    unbinder = ButterKnife.bind(this, view);
    showLoading();

    itemsView.setNestedScrollingEnabled(false);
    itemsView.setHasFixedSize(false);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    itemsView.setLayoutManager(linearLayoutManager);

    itemsView.addItemDecoration(
        new VerticalSpaceItemDecorator(
            App.get().getResources().getDimensionPixelSize(R.dimen.margin_tiny)));

    // The endless listener requests later pages as the user scrolls. loadPage only uses the page
    // number to tell the first page from later ones.
    itemsView.addOnScrollListener(
        new EndlessRecyclerViewScrollListener(linearLayoutManager) {
          @Override
          public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            loadPage(page);
          }
        });

    ItemClickSupport.addTo(itemsView).setOnItemClickListener(this);

    // The three loads run independently and can finish in any order.
    load();
    loadLike();
    loadTopics();

    Bundle analyticsParams = new Bundle();
    analyticsParams.putString("post_id", post.getPostid());
    analyticsParams.putString("title", post.getTitle());
    analytics.logEvent("view_audio", analyticsParams);

    FirebaseHelper.postViewed(post);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After unbind the view fields are null. The adapter is dropped so that showItems builds a new
    // one for the next view.
    unbinder.unbind();
    adapter = null;
  }

  private void load() {
    AppCompatActivity activity = (AppCompatActivity) this.context;
    if (activity != null) {
      activity.getSupportActionBar().setTitle(post.getTitle());
    }

    cover.setImageURI(Uri.parse(post.coverImageUrl()));

    // intValue chooses the plural form, while the original number fills the placeholder.
    int count = post.getCount().intValue();
    tracks.setText(
        App.get().getResources().getQuantityString(R.plurals.parts, count, post.getCount()));
    author.setText(R.string.shaikh_yahya_silmy);

    loadPage(0);
  }

  private void loadPage(int page) {
    // Paging uses a cursor: items are ordered by position, and each later page starts after the
    // last loaded item's position. For example, with positions 1 to 10 loaded, the next query
    // returns up to ten items after position 10.
    Query query =
        FirestoreConfig.itemsRef(firestore, post.getPostid()).orderBy("position").limit(PAGE_SIZE);
    // Page 0 starts from the beginning. Any later page reads the last element, so items must
    // already hold at least one item.
    if (page > 0) {
      query =
          query.startAfter(
              items.get(items.size() - 1).getPosition());
    }

    query.get().addOnCompleteListener(itemsLoadListener);
  }

  OnCompleteListener<QuerySnapshot> itemsLoadListener =
      new OnCompleteListener<QuerySnapshot>() {
        @Override
        public void onComplete(Task<QuerySnapshot> task) {
          // Results that arrive after the fragment is hidden are dropped, because its views may
          // already be unbound.
          if (!isVisible()) {
            return;
          }
          if (task.isSuccessful()) {
            if (items == null) {
              items = new LinkedList<>();
            }
            List<Item> loaded = new LinkedList<>();
            QuerySnapshot result = task.getResult();
            for (QueryDocumentSnapshot document : result) {
              Item item = Item.from(document, post);
              // Items already in the list are skipped, so a batch that overlaps earlier results
              // adds only the new ones.
              if (!AppHelper.isItemPresentIn(items, item)) {
                loaded.add(item);
              }
            }
            // Only the new batch is sorted. Existing items are not re-sorted, and new items always
            // go after them.
            AppHelper.sortItems(loaded);

            int startPosition = items.size();
            int itemCount = loaded.size();
            items.addAll(loaded);

            // For the first page this creates the adapter and sets it on the list, which draws
            // every row. Later pages rely on the notifications below.
            showItems();

            // Example: with ten items shown and ten new ones loaded, rows 10 to 19 are reported as
            // inserted and row 9 as changed. The first page, with startPosition 0, skips this
            // step, and so does a page whose items were all duplicates.
            if (startPosition > 0 && itemCount > 0) {
              adapter.notifyItemRangeInserted(startPosition, itemCount);
              // Refresh the item that was last before this page
              adapter.notifyItemChanged(startPosition - 1);
            }

          } else {
            GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
          }
        }
      };

  private void showItems() {
    if (!isVisible()) {
      return;
    }
    hideLoading();

    if (adapter == null) {
      // Only an item that is actually playing counts here, so a paused track is not marked as
      // current when the list is first built.
      currentMediaId = getCurrentMediaId(true);
      adapter = new AudioItemAdapter(post, items, currentMediaId, playPauseButtonListener);
      itemsView.setAdapter(adapter);
    } else {
      adapter.setItems(items);
    }
  }

  private void loadTopics() {
    Promise<List<String>, DatabaseError, Integer> postCategoriesPromise =
        PostService.get().postCategories(post.getPostid());
    Promise<CategoryService.CategoriesData, DatabaseError, Integer> categoriesPromise =
        CategoryService.get().categories();
    // when resolves once both promises finish, and the results keep the order the promises were
    // passed in: index 0 holds the post's category keys and index 1 holds all categories. If
    // either promise fails, only the fail callback runs.
    new DefaultDeferredManager()
        .when(postCategoriesPromise, categoriesPromise)
        .done(
            new DoneCallback<MultipleResults>() {
              @Override
              public void onDone(MultipleResults results) {
                // The user may have left the post before the topics arrived.
                if (!isVisible()) {
                  return;
                }
                List<String> postCategoryKeys =
                    (List<String>) results.get(0).getResult();
                // Stored for onTagClick, which needs the subcategory map.
                categoriesData = (CategoryService.CategoriesData) results.get(1).getResult();
                HashMap<String, Category> categories = categoriesData.categoriesMap;
                postCategories = new LinkedList<>();
                // A key with no category behind it is skipped.
                for (String key : postCategoryKeys) {
                  Category category = categories.get(key);
                  if (category != null) {
                    postCategories.add(category);
                  }
                }
                showTopics();
              }
            })
        .fail(
            new FailCallback<OneReject>() {
              @Override
              public void onFail(OneReject result) {
                if (!isVisible()) {
                  return;
                }
                GeneralUtils.showSimpleDialogMessage(
                    R.string.something_went_wrong, null, getContext());
              }
            });
  }

  private void showTopics() {
    // Names are added in postCategories order, so a tag's position indexes straight back into
    // postCategories in onTagClick.
    List<String> postCategoryNames = new ArrayList<>(postCategories.size());
    for (Category category : postCategories) {
      postCategoryNames.add(category.getName());
    }
    postCategoriesView.setVisibility(View.VISIBLE);
    postCategoriesView.setTags(postCategoryNames);
    postCategoriesView.setOnTagClickListener(this);
  }

  @Override
  public void onTagClick(TagGroup group, String tagName, int position) {
    MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      activity.showCategory(postCategories.get(position), categoriesData.subCategoriesMap);
    }
  }

  private void showLoading() {
    // The indicator appears only if no items have loaded after one second, so fast loads never
    // flash it. showItems hides it again.
    avi.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            if (!isVisible()) {
              return;
            }
            if (items == null || items.size() == 0) {
              avi.show();
            }
          }
        },
        1000);
  }

  private void hideLoading() {
    avi.hide();
  }

  private void loadLike() {
    FirebaseHelper.loadLike(
        post,
        new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot dataSnapshot) {
            if (!isVisible()) {
              return;
            }
            // The like state is kept in the button's tag as a Boolean, and toggleLike reads that
            // tag to decide which way to switch.
            if (!dataSnapshot.exists()) {
              likeButton.setImageResource(R.drawable.ic_favorite_border_36dp);
              likeButton.setTag(false);
            } else {
              likeButton.setImageResource(R.drawable.ic_favorite_36dp);
              likeButton.setTag(true);
            }
          }

          @Override
          public void onCancelled(DatabaseError databaseError) {}
        });
  }

  @OnClick(R.id.share)
  void share() {
    if (post == null) {
      return;
    }
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_TEXT, PostPresenter.of(post).shareText());
    sendIntent.setType("text/plain");
    startActivity(sendIntent);

    Bundle analyticsParams = new Bundle();
    analyticsParams.putString("post_id", post.getPostid());
    analyticsParams.putString("title", post.getTitle());
    analytics.logEvent("share_audio_post", analyticsParams);
  }

  @OnClick(R.id.like)
  void toggleLike() {
    // A null tag, before loadLike has answered, counts as not liked, so the first tap likes the
    // post.
    boolean toLike =
            likeButton.getTag() == null || !((Boolean) likeButton.getTag());
    // The button's icon and tag are not changed here. They change only through the listener set up
    // in loadLike.
    if (toLike) {
      FirebaseHelper.like(post);
    } else {
      FirebaseHelper.unlike(post);
    }
  }

  /**
   * For the row play buttons, getCurrentMediaId(false) matches the loaded item even when it is
   * paused. Tapping that item's button therefore toggles playback instead of calling playFrom
   * again.
   */
  private AudioItemAdapter.ButtonListener playPauseButtonListener =
      new AudioItemAdapter.ButtonListener() {
        @Override
        public void onClick(int position) {
          final Item item = items.get(position);
          String currentMediaId = getCurrentMediaId(false);
          if (!TextUtils.isEmpty(currentMediaId) && currentMediaId.equals(item.getItemid())) {
            togglePlay();
          } else {
            startPlaying(item);
          }
        }
      };

  /**
   * Tapping the current item's row opens the expanded player, and tapping any other row starts
   * that item.
   */
  @Override
  public void onItemClicked(RecyclerView recyclerView, int position, View v) {
    Item item = items.get(position);
    String currentMediaId = getCurrentMediaId(false);
    if (!TextUtils.isEmpty(currentMediaId) && currentMediaId.equals(item.getItemid())) {
      ((MainActivity) context).expandPlayer();
    } else {
      startPlaying(item);
    }
  }

  /**
   * With playingOnly set, this returns null unless the state is STATE_PLAYING; a controller with
   * no state yet, before anything has played, is not playing. It also returns null when there is
   * no controller or no metadata.
   */
  private String getCurrentMediaId(boolean playingOnly) {
    MediaControllerCompat controller =
        MediaControllerCompat.getMediaController(getActivity());
    if (controller == null) {
      return null;
    }
    PlaybackStateCompat state = controller.getPlaybackState();
    if (playingOnly && (state == null || state.getState() != PlaybackStateCompat.STATE_PLAYING)) {
      return null;
    }
    MediaMetadataCompat metadata = controller.getMetadata();
    return (metadata != null) ? metadata.getDescription().getMediaId() : null;
  }

  private void startPlaying(final Item item) {
    // An item stored locally plays at once. Otherwise OnlineTask is given one runnable that plays
    // the item and one that shows the internet warning, and the warning is skipped once the
    // fragment is hidden.
    if (LocalStorageHelper.isAvailable(item)) {
      playNow(item);
    } else {
      OnlineTask streamNow =
          new OnlineTask(
              new Runnable() {
                @Override
                public void run() {
                  playNow(item);
                }
              },
              new Runnable() {
                @Override
                public void run() {
                  if (!isVisible()) {
                    return;
                  }
                  GeneralUtils.showSimpleDialogMessage(R.string.internet_warning, null, context);
                }
              });
      streamNow.execute();
    }
  }

  private void playNow(final Item item) {
    // The whole item is sent as JSON under "item" together with its id, so the receiver of
    // playFrom gets the item data along with the media id.
    String itemJson = gson.toJson(item);
    MediaControllerInterface playerInterface = (MediaControllerInterface) context;
    if (playerInterface != null) {
      Bundle bundle = new Bundle();
      bundle.putString("item", itemJson);
      playerInterface.playFrom(item.getItemid(), bundle);
    }
  }

  private void togglePlay() {
    MediaControllerInterface controller = (MediaControllerInterface) context;
    if (controller != null) {
      controller.playPause();
    }
  }

  /**
   * There is nothing to refresh until the first page has built the adapter.
   */
  private void updateCurrentPlaying() {
    if (items == null || adapter == null) {
      return;
    }
    int i = 0;
    String lastCurrentMediaId = currentMediaId;
    String newCurrentMediaId = getCurrentMediaId(true);
    // Refreshes the previously playing row and the newly playing row, after giving the adapter the
    // new id each time. Example: an old id at index 2 and a new id at index 5 refresh rows 2 and
    // 5. When playback pauses the new id is null, so only row 2 refreshes and no item is marked as
    // playing. If the same item fills both roles, it is notified twice.
    for (Item item : items) {
      if (!TextUtils.isEmpty(lastCurrentMediaId)
          && lastCurrentMediaId.equals(item.getItemid())) {
        // previously playing
        adapter.setCurrentMediaId(newCurrentMediaId);
        adapter.notifyItemChanged(i);
      }
      if (!TextUtils.isEmpty(newCurrentMediaId)
          && newCurrentMediaId.equals(item.getItemid())) {
        // currently playing
        adapter.setCurrentMediaId(newCurrentMediaId);
        adapter.notifyItemChanged(i);
      }
      i++;
    }
    // Saved last, so the next call knows which row was marked.
    currentMediaId = newCurrentMediaId;
  }

  /**
   * Both kinds of change matter here: pausing changes the playback state, and switching tracks
   * changes the metadata.
   */
  private final MediaControllerCompat.Callback mMediaControllerCallback =
      new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
          updateCurrentPlaying();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
          updateCurrentPlaying();
        }
      };
}
