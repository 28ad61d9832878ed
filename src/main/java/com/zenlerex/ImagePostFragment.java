/*
 * Shows the items of one image post as a swipeable, zoomable pager with a like button and a share
 * button. The post arrives as JSON in the arguments and is parsed in onCreate. onViewCreated binds
 * the views and starts a Firestore query whose listener builds the item list and hands it to
 * showItems. showItems attaches the adapter, opens the requested item and runs onPageSelected,
 * which keeps the title, the like state and the once-per-page view report in step with the current
 * page. Sharing asks for storage permission first, then loads the image with Glide, stores it in
 * MediaStore and sends it through an ACTION_SEND chooser.
 */
package com.zenlerex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenlerex.config.FirestoreConfig;
import com.zenlerex.lib.ui.ExtendedViewPager;
import com.zenlerex.lib.ui.zoomable.DoubleTapGestureListener;
import com.zenlerex.lib.ui.zoomable.ZoomableDraweeView;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;
import com.zenlerex.presenters.ItemPresenter;
import com.zenlerex.utils.AppHelper;
import com.zenlerex.utils.FirebaseHelper;
import com.zenlerex.utils.FirestoreHelper;
import com.zenlerex.utils.GeneralUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.LinkedList;
import java.util.List;

public class ImagePostFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Request code given to requestPermissions in share and matched again in
     * onRequestPermissionsResult; the two places must agree.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    /**
     * The bound views are set by ButterKnife.bind in onViewCreated and nulled by unbind in
     * onDestroyView, so they are usable only between those two calls.
     */
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;
    @BindView(R.id.pager)
    ExtendedViewPager viewPager;
    @BindView(R.id.item_title)
    TextView itemTitle;
    @BindView(R.id.like)
    AppCompatImageButton likeButton;
    private Context context;
    private Gson gson = new GsonBuilder().create();
    private Post post;
    private Unbinder unbinder;
    /**
     * Null until the first successful load, and replaced by a new list on each load; the adapter,
     * setTitle, toggleLike, startShare and onPageSelected all read it.
     */
    private List<Item> items;
    private TouchImageAdapter adapter;
    private FirebaseFirestore firestore;
    /**
     * Returns early when the fragment is not visible, because its bound views may already be
     * cleared. It builds a fresh list, skips any item AppHelper reports as already present, sorts
     * the rest and shows them. A failed query only shows a dialog.
     */
    OnCompleteListener<QuerySnapshot> itemsLoadListener = new OnCompleteListener<QuerySnapshot>() {
        @Override
        public void onComplete(@NonNull Task<QuerySnapshot> task) {
            if (!isVisible()) return;
            if (task.isSuccessful()) {
                items = new LinkedList<>();
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Item item = Item.from(document, post);
                    if (!AppHelper.isItemPresentIn(items, item))
                        items.add(item);
                }
                AppHelper.sortItems(items);
                showItems();
            } else {
                GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
            }
        }
    };
    /**
     * The id of the item to open first, read from the arguments; showItems clears it, so later
     * reloads start at the first page.
     */
    private String openItemId;
    private FirebaseAnalytics analytics;
    /**
     * Marks the pager positions whose view has already been reported, so itemViewed runs at most
     * once per position for this fragment instance.
     */
    SparseBooleanArray actionRecordedMap = new SparseBooleanArray();

    /**
     * Serialises the post with Gson under the "post" key, which onCreate parses back.
     */
    public static ImagePostFragment get(Post post) {
        ImagePostFragment fragment = new ImagePostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("post", new GsonBuilder().create().toJson(post));
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ImagePostFragment get(Post post, Item item) {
        ImagePostFragment fragment = new ImagePostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("post", new GsonBuilder().create().toJson(post));
        // Stored so that showItems opens the pager at this item instead of the first one.
        bundle.putString("item_id", item.getItemid());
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
            openItemId = bundle.getString("item_id", null);
            // A post that is not an image gets a dialog, and its action pops the back stack.
            if (!post.isImage())
                GeneralUtils.showSimpleDialogMessage(R.string.unknown_post_type, new Runnable() {
                    @Override
                    public void run() {
                        getFragmentManager().popBackStack();
                    }
                }, context);
        }
        firestore = FirestoreHelper.db();
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_posts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come before showLoading and setTitle, because both touch bound views;
        // with items still null, setTitle shows the post title.
        unbinder = ButterKnife.bind(this, view);
        showLoading();
        setTitle();
        load();
        FirebaseHelper.userHistory(post);
        FirebaseHelper.postViewed(post);
        Bundle bundle = new Bundle();
        bundle.putString("post_id", post.getPostid());
        bundle.putString("title", post.getTitle());
        analytics.logEvent("view_image", bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields. Async callbacks check isVisible before touching them. The
        // adapter goes with the pager, so the next view's pager gets its own.
        unbinder.unbind();
        adapter = null;
    }

    /**
     * Fetches the items collection for this post id; the result arrives later in
     * itemsLoadListener.
     */
    private void load() {
        FirestoreConfig.itemsRef(firestore, post.getPostid()).get().addOnCompleteListener(itemsLoadListener);
    }

    private void showItems() {
        if (!isVisible()) return;
        hideLoading();
        // The adapter and the page listener are attached once per view. Later loads only notify the
        // adapter, so the listener is never registered twice.
        if (adapter == null) {
            adapter = new TouchImageAdapter();
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
        } else
            adapter.notifyDataSetChanged();
        setTitle();
        int position = 0;
        // Finds the page for the requested item. For example, openItemId "b" with items [a, b, c]
        // gives position 1, while no match leaves position 0.
        if (!TextUtils.isEmpty(openItemId)) for (int i = 0; i < items.size(); i++) {
            if (openItemId.equals(items.get(i).getItemid())) {
                position = i;
                break;
            }
        }
        openItemId = null;
        viewPager.setCurrentItem(position, true);
        // onPageSelected does not fire when the target page is already current, so it is run here
        // for the shown page: its like state and its view. The guard skips an empty list.
        if (!items.isEmpty())
            onPageSelected(position);
    }

    private void showLoading() {
        // The show call is posted to run later on the UI thread, so it checks again that the view
        // still exists.
        avi.post(new Runnable() {
            @Override
            public void run() {
                if (!isVisible()) return;
                avi.show();
            }
        });
    }

    private void hideLoading() {
        avi.hide();
    }

    /**
     * With no items the bar shows the post title. Otherwise it shows the page_of string with a
     * 1-based page number: current item 2 of 5 items passes 3 and 5. It also sets the current
     * item's title text.
     */
    private void setTitle() {
        AppCompatActivity activity = (AppCompatActivity) context;
        if (activity == null)
            return;
        if (items == null || items.size() == 0)
            activity.getSupportActionBar().setTitle(post.getTitle());
        else {
            int position = viewPager.getCurrentItem();
            activity.getSupportActionBar().setTitle(getResources().getString(R.string.page_of, position + 1, items.size()));
            itemTitle.setText(items.get(position).getTitle());
        }
    }

    private void loadLike(Item item) {
        // The listener sets the icon and stores the liked state as a Boolean tag, which toggleLike
        // reads. On cancellation the button is left as it is.
        FirebaseHelper.loadLike(item, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!isVisible()) return;
                if (!snapshot.exists()) {
                    likeButton.setImageResource(R.drawable.ic_favorite_border_24dp);
                    likeButton.setTag(false);
                } else {
                    likeButton.setImageResource(R.drawable.ic_favorite_24dp);
                    likeButton.setTag(true);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @OnClick(R.id.share)
    void share() {
        // Without the write permission it asks for it, and the share then continues from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            startShare();
        }
    }

    @OnClick(R.id.like)
    void toggleLike() {
        // Before the items have arrived there is nothing to like.
        if (items == null)
            return;
        // A null tag means the like state has not loaded yet, and it is treated as not liked, so a
        // tap likes the item.
        if (likeButton.getTag() == null || !(Boolean) likeButton.getTag()) {
            //like
            FirebaseHelper.like(items.get(viewPager.getCurrentItem()));
        } else {
            FirebaseHelper.unlike(items.get(viewPager.getCurrentItem()));
        }
    }

    private void startShare() {
        // Before the items have arrived there is nothing to share.
        if (items == null)
            return;
        // The item is taken before the image loads, so the item shared is the one current at the
        // tap, even if the user swipes meanwhile.
        Item item = items.get(viewPager.getCurrentItem());
        String imageUrl = item.getLink();
        Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The user may have left the screen while the picture loaded.
                if (!isAdded())
                    return;
                shareBitmap(resource, item);
            }
        });
    }

    private void shareBitmap(Bitmap image, Item item) {
        // Saves the bitmap into MediaStore and gets back a content URI string; an empty or null
        // result shows an error dialog instead of sharing.
        String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                image, item.getTitle(), null);
        if (TextUtils.isEmpty(path))
            GeneralUtils.showSimpleDialogMessage(R.string.image_share_error, null, getContext());
        else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Logs the share to analytics with post id, item id and title, but only after the
            // share intent has started.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, ItemPresenter.of(item).shareText(true));
            startActivity(shareIntent);
            Bundle bundle = new Bundle();
            bundle.putString("post_id", post.getPostid());
            bundle.putString("item_id", item.getItemid());
            bundle.putString("title", item.getTitle());
            analytics.logEvent("share_image", bundle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                startShare();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Updates the title, reloads the like state for the new page and reports the item as
        // viewed the first time its position is shown.
        setTitle();
        loadLike(items.get(position));
        if (!actionRecordedMap.get(position, false)) {
            actionRecordedMap.put(position, true);
            FirebaseHelper.itemViewed(items.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reads the fragment's items list directly, so it must only be set on the pager once items is
     * non-null, which showItems ensures.
     */
    private class TouchImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Item item = items.get(position);
            // Each page gets its own ZoomableDraweeView loading the item link through Fresco, with
            // progressive rendering and a progress bar.
            ZoomableDraweeView view = new ZoomableDraweeView(container.getContext());
            view.getHierarchy().setProgressBarImage(new ProgressBarDrawable());
            // let the pager still intercept swipes while the image is zoomed
            view.setAllowTouchInterceptionWhileZoomed(true);
            // this disables the long-press listener
            view.setIsLongpressEnabled(false);
            // double tap to zoom
            view.setTapListener(new DoubleTapGestureListener(view));

            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(item.getLink()))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            view.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setCallerContext("ZoomableApp-MyPagerAdapter")
                    .build());
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ZoomableDraweeView view = (ZoomableDraweeView) object;
            // The controller is dropped before the view is removed, so the discarded page no
            // longer holds its image request.
            view.setController(null);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a page matches its key
            // only by identity.
            return view == object;
        }

    }
}
