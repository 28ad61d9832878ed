/*
 * Drives the bottom-sheet audio player screen. Playback state, metadata, duration and position
 * arrive through the subscriber callbacks, and user actions such as play/pause, seeking and jumps
 * go to the MediaControllerInterface set by setAudioPlayerClient. A local broadcast switches the
 * view into a loading layout, and updateMediaMetaData restores the controls and starts Firebase
 * lookups for the track's categories and like state. Downloads go through the system
 * DownloadManager once the download provider is enabled and write-storage permission is granted; a
 * system completion broadcast matched against the saved download id refreshes the download icon.
 * The bottom sheet state from onStateChanged decides whether the small play/pause button shows.
 */
package com.zenlerex;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aotasoft.taggroup.TagGroup;
import com.zenlerex.model.firebase.Category;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.presenters.ItemPresenter;
import com.zenlerex.services.firebase.CategoryService;
import com.zenlerex.services.firebase.PostService;
import com.zenlerex.utils.FirebaseHelper;
import com.zenlerex.utils.GeneralUtils;
import com.zenlerex.utils.LocalStorageHelper;
import com.zenlerex.utils.LogHelper;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * Serves as tag click listener, player client subscriber and bottom sheet callback at once. The
 * callbacks touch bound views directly, so they rely on onViewCreated having run.
 */
public class AudioPlayerFragment extends Fragment implements TagGroup.OnTagClickListener, AudioPlayerClientActivity.AudioPlayerClientSubscriber, MainActivity.BottomSheetCallback {

    /**
     * Action of the local broadcast handled by mLoadingReceiver, which reads the loading item as
     * JSON from the "item" extra.
     */
    public static final String LOADING_PLAYBACK = "loading_playback";
    private static final String TAG = LogHelper.makeLogTag(AudioPlayerFragment.class.toString());
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * for any other code are ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 101;

    /**
     * Small play/pause control whose visibility also depends on the bottom sheet state; the large
     * one is primePlayPauseButton.
     */
    @BindView(R.id.play_pause)
    AppCompatImageButton playPauseButton;

    @BindView(R.id.prime_play_pause)
    AppCompatImageButton primePlayPauseButton;

    @BindView(R.id.track_title)
    AppCompatTextView trackTitle;

    @BindView(R.id.track_sub_title)
    AppCompatTextView trackSubTitle;

    /**
     * Shows the total duration alone after updateDuration, and "elapsed | total" whenever the
     * seekbar progress changes.
     */
    @BindView(R.id.progress_text)
    AppCompatTextView progessTextView;

    @BindView(R.id.background)
    SimpleDraweeView background;
    @BindView(R.id.share)
    AppCompatImageButton share;
    @BindView(R.id.like)
    AppCompatImageButton likeButton;
    @BindView(R.id.collapse)
    AppCompatImageButton collapse;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;
    @BindView(R.id.loading_message)
    AppCompatTextView loading;

    /**
     * The two 60dp drawables go on primePlayPauseButton and the two 36dp drawables on
     * playPauseButton.
     */
    @BindDrawable(R.drawable.ic_pause_circle_filled_60dp)
    Drawable pauseBigDrawable;

    @BindDrawable(R.drawable.ic_play_circle_filled_60dp)
    Drawable playBigDrawable;

    @BindDrawable(R.drawable.ic_play_arrow_36dp)
    Drawable playDrawable;

    @BindDrawable(R.drawable.ic_pause_36dp)
    Drawable pauseDrawable;

    /**
     * Range is in milliseconds: the max is the metadata duration and the progress is the playback
     * position, both cast to int.
     */
    @BindView(R.id.seekbar)
    SeekBar seekbar;

    @BindView(R.id.download)
    AppCompatImageButton download;

    @BindView(R.id.jump_forward)
    AppCompatImageButton jumpForwardButton;

    @BindView(R.id.jump_backward)
    AppCompatImageButton jumpBackwardButton;

    @BindView(R.id.topics)
    TagGroup postCategoriesView;

    /**
     * Parses Item JSON from both the loading broadcast and the metadata's "__ITEM__" text.
     */
    private Gson gson = new GsonBuilder().create();

    /**
     * Categories of the current post in the post's own order, built by loadTopics; an index here
     * equals a tag position in postCategoriesView.
     */
    private List<Category> postCategories;
    /**
     * Item now loading or playing; replaced by the loading broadcast and by metadata carrying item
     * JSON, and otherwise kept.
     */
    private Item currentitem;
    /**
     * Latest category lookup result; onTagClick passes its subcategory map on to the activity.
     */
    private CategoryService.CategoriesData categoriesData;
    /**
     * Track length in milliseconds. It is 0 until updateDuration runs, so before then jumpForward
     * clamps every jump to 0.
     */
    private long mDuration;
    /**
     * Host-supplied controller, null until setAudioPlayerClient. While it is null, play/pause,
     * seekbar seeking and update scheduling do nothing.
     */
    private MediaControllerInterface mMediaControllerInterface;


    /**
     * Starts collapsed so the small play/pause button shows before any bottom-sheet callback
     * arrives.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;

    private FirebaseAnalytics analytics;
    /**
     * Id returned by DownloadManager.enqueue for the download started here, or null when none is
     * pending.
     */
    private Long downloadId;
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for user drags and for updateProgress alike, so the text follows playback too.
            // Example: progress 65000 with a duration of 180000 gives "01:05 | 03:00".
            progessTextView.setText(getProgressText(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops host-driven position updates so they do not move the thumb under the user's
            // finger.
            stopSeekbarUpdate();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mMediaControllerInterface != null) {
                // Seeks once, on release, to the dropped position in milliseconds, then resumes
                // periodic updates.
                mMediaControllerInterface.seekTo(seekBar.getProgress());
                scheduleSeekbarUpdate();
            }
        }
    };

    private BroadcastReceiver mLoadingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LOADING_PLAYBACK)) {
                // Takes the item being loaded from the broadcast, so share, download and like act
                // on it before its metadata arrives.
                currentitem = gson.fromJson(intent.getExtras().getString("item"), Item.class);
                showLoading();
            }
        }
    };

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The completion broadcast is system-wide, so only the id saved by startDownload
            // counts; downloads by other apps or for earlier tracks are ignored.
            if (downloadId != null && downloadId == id) {
                // Re-checks local storage so the icon switches to the downloaded state.
                setDownloadIcon();
                Toast.makeText(getContext(), getString(R.string.download_completed), Toast.LENGTH_LONG).show();

            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered here and removed in onDestroy, so they stay active while
        // the view is destroyed and re-created.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLoadingReceiver,
                new IntentFilter(LOADING_PLAYBACK));
        analytics = FirebaseAnalytics.getInstance(getContext());
        // Registered on the context rather than locally because DownloadManager sends completion
        // as a system broadcast.
        getContext().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors both registrations in onCreate; each must be removed, or the context keeps
        // holding the receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLoadingReceiver);
        getContext().unregisterReceiver(onDownloadComplete);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_player_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the annotated views, drawables and click handlers; every annotated field stays
        // unset until this call.
        ButterKnife.bind(this, view);
        // Rounds the artwork's corners with a 20-pixel radius through a custom Fresco hierarchy.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(20f);
        GenericDraweeHierarchy hierarchy =
                new GenericDraweeHierarchyBuilder(getResources())
                        .setRoundingParams(roundingParams)
                        .build();
        background.setHierarchy(hierarchy);
        // Starts in the loading layout. Only updateMediaMetaData calls hideLoading, so the
        // controls stay hidden until metadata arrives.
        showLoading();
        seekbar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    /**
     * Maps the session state onto both play/pause buttons and the seekbar updater. Playing shows
     * pause icons and starts updates; paused, stopped or none shows play icons and stops them;
     * buffering hides both buttons. A null state changes nothing.
     */
    @Override
    public void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                makePlayPauseButtonVisible();
                playPauseButton.setImageDrawable(pauseDrawable);
                primePlayPauseButton.setVisibility(View.VISIBLE);
                primePlayPauseButton.setImageDrawable(pauseBigDrawable);
                scheduleSeekbarUpdate();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
                makePlayPauseButtonVisible();
                playPauseButton.setImageDrawable(playDrawable);
                primePlayPauseButton.setVisibility(View.VISIBLE);
                primePlayPauseButton.setImageDrawable(playBigDrawable);
                stopSeekbarUpdate();
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                // Both buttons stay hidden until a later playing, paused, stopped or none state
                // shows them again.
                playPauseButton.setVisibility(View.INVISIBLE);
                primePlayPauseButton.setVisibility(View.INVISIBLE);
                stopSeekbarUpdate();
                break;
            default:
                // Other states, such as error or skipping, are only logged and the UI keeps its
                // previous look.
                LogHelper.d(TAG, "Unhandled state ", state.getState());
        }

    }

    @Override
    public void updateMediaMetaData(MediaMetadataCompat mediaMetadata) {
        // Shows the new track: restores the controls, sets title and subtitle, then refreshes the
        // download icon, categories, artwork and like state.
        if (mediaMetadata == null) {
            return;
        }
        // The item travels as JSON under the "__ITEM__" text key. When that is absent or empty,
        // the previous currentitem stays.
        String itemJson = (String) mediaMetadata.getText("__ITEM__");
        if (!TextUtils.isEmpty(itemJson)) {
            currentitem = gson.fromJson(itemJson, Item.class);
        }
        MediaDescriptionCompat description = mediaMetadata.getDescription();
        hideLoading();
        trackTitle.setText(description.getTitle());
        trackSubTitle.setText(description.getSubtitle());
        setDownloadIcon();
        // loadTopics and loadLike read currentitem, so it must already be set, either from this
        // metadata or from the loading broadcast.
        loadTopics();
        background.setImageURI(description.getIconUri());
        loadLike(currentitem);
        // Drops any pending download id, so a later completion of the previous track's download no
        // longer matches.
        downloadId = null;
    }

    /**
     * Updates the seekbar range and the duration text from the track metadata.
     *
     * @param mediaMetadata metadata of the current track
     */
    @Override
    public void updateDuration(MediaMetadataCompat mediaMetadata) {
        if (mediaMetadata == null) {
            return;
        }
        LogHelper.e(TAG, "updateDuration called ");
        // Duration is in milliseconds. For example, 180000 sets the seekbar max to 180000 and the
        // text to "03:00".
        mDuration = mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        seekbar.setMax((int) mDuration);
        progessTextView.setText(DateUtils.formatElapsedTime(mDuration / 1000));
    }

    /**
     * Moves the seekbar to the current playback position.
     *
     * @param progress on media
     */
    @Override
    public void updateProgress(long progress) {
        // Setting the progress triggers onProgressChanged, which redraws the elapsed/total text.
        seekbar.setProgress((int) progress);
    }


    @Override
    public void setAudioPlayerClient(MediaControllerInterface mediaController) {
        mMediaControllerInterface = mediaController;
    }

    /**
     * Integer division drops sub-second parts, so 125999 ms shows as "02:05".
     */
    private String getProgressText(long progress) {
        return DateUtils.formatElapsedTime(progress / 1000) + " | " + DateUtils.formatElapsedTime(mDuration / 1000);
    }

    /**
     * Both scheduling helpers delegate to the controller and do nothing while it is null.
     */
    private void scheduleSeekbarUpdate() {
        if (mMediaControllerInterface != null) {
            mMediaControllerInterface.scheduleSeekbarUpdate();
        }
    }

    private void stopSeekbarUpdate() {
        if (mMediaControllerInterface != null) {
            mMediaControllerInterface.stopSeekbarUpdate();
        }
    }

    /**
     * Bound to both the small and the large button, so either one toggles playback.
     */
    @OnClick({R.id.play_pause, R.id.prime_play_pause})
    void playPause() {
        if (mMediaControllerInterface != null) {
            mMediaControllerInterface.playPause();
        }
    }

    @OnClick(R.id.collapse)
    void collapse() {
        // getActivity is null once the fragment is detached, and then nothing happens.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.collapsePlayer();
        }
    }

    @OnClick(R.id.background)
    void expand() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.expandPlayer();
        }
    }

    /**
     * Swaps the controls for a spinner and a loading message picked at random from the
     * loading_messages array; nextInt needs that array to be non-empty.
     */
    private void showLoading() {
        background.setVisibility(View.INVISIBLE);
        avi.setVisibility(View.VISIBLE);
        String[] messages = App.get().getResources().getStringArray(R.array.loading_messages);
        loading.setText(messages[new Random().nextInt(messages.length)]);
        loading.setVisibility(View.VISIBLE);
        trackTitle.setVisibility(View.GONE);
        trackSubTitle.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.INVISIBLE);
        seekbar.setVisibility(View.GONE);
        progessTextView.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        likeButton.setVisibility(View.GONE);
        download.setVisibility(View.GONE);
        jumpForwardButton.setVisibility(View.GONE);
        jumpBackwardButton.setVisibility(View.GONE);
        postCategoriesView.setVisibility(View.GONE);
    }

    /**
     * Reverses showLoading, but the small play/pause button goes through
     * makePlayPauseButtonVisible so an expanded sheet keeps it hidden. The large button is left to
     * updatePlaybackState.
     */
    private void hideLoading() {
        background.setVisibility(View.VISIBLE);
        avi.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        trackTitle.setVisibility(View.VISIBLE);
        trackSubTitle.setVisibility(View.VISIBLE);
        makePlayPauseButtonVisible();
        seekbar.setVisibility(View.VISIBLE);
        progessTextView.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);
        likeButton.setVisibility(View.VISIBLE);
        download.setVisibility(View.VISIBLE);
        jumpForwardButton.setVisibility(View.VISIBLE);
        jumpBackwardButton.setVisibility(View.VISIBLE);
        postCategoriesView.setVisibility(View.VISIBLE);

    }

    private void makePlayPauseButtonVisible() {
        // Only the collapsed state shows the small button; expanded, dragging, settling and every
        // other state hide it.
        if (bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED) {
            playPauseButton.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setDownloadIcon() {
        // The icon reflects whether LocalStorageHelper finds the current item stored locally.
        if (LocalStorageHelper.isAvailable(currentitem)) {
            download.setImageResource(R.drawable.ic_downloaded_white_36dp);
        } else {
            download.setImageResource(R.drawable.ic_file_download_36dp);
        }
    }

    /**
     * Runs both Firebase queries together and waits for both. Results come back in the order given
     * to when, so index 0 holds the post's category ids and index 1 the full category data. If
     * either query fails, a generic error dialog shows and the tags keep their previous values.
     */
    private void loadTopics() {
        Promise<List<String>, DatabaseError, Integer> categories =  PostService.get().postCategories(currentitem.getPost().getPostid());
        Promise<CategoryService.CategoriesData, DatabaseError, Integer> categoryData = CategoryService.get().categories();
        new DefaultDeferredManager().when(categories, categoryData)
                .done(new DoneCallback<MultipleResults>() {

                    @Override
                    public void onDone(MultipleResults results) {
                        List<String> categories = (List<String>) results.get(0).getResult();
                        categoriesData = (CategoryService.CategoriesData) results.get(1).getResult();
                        HashMap<String, Category> categoriesMap = categoriesData.categoriesMap;
                        postCategories = new LinkedList<Category>();
                        // Keeps the post's category order. showTopics and onTagClick depend on
                        // that order. An id with no category behind it is skipped.
                        for (String categoryId : categories) {
                            Category category = categoriesMap.get(categoryId);
                            if (category != null) {
                                postCategories.add(category);
                            }
                        }
                        showTopics();
                    }
                }).fail(new FailCallback<OneReject>() {
            @Override
            public void onFail(OneReject rejection) {
                GeneralUtils.showSimpleDialogMessage(R.string.something_went_wrong, null, getContext());
            }
        });


    }

    /**
     * Builds tag labels in postCategories order, so the position given to onTagClick indexes
     * straight back into postCategories.
     */
    private void showTopics() {
        List<String> fullStringTags = new ArrayList<>(postCategories.size());
        for (Category category : postCategories) {
            fullStringTags.add(category.getName());
        }
        postCategoriesView.setVisibility(View.VISIBLE);
        postCategoriesView.setTags(fullStringTags);
        postCategoriesView.setOnTagClickListener(this);
    }

    /**
     * Opens the tapped category with its subcategory map, then collapses the sheet. The tag
     * position indexes postCategories.
     */
    @Override
    public void onTagClick(TagGroup tagGroup, String s, int position) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.showCategory(postCategories.get(position), categoriesData.subCategoriesMap);
            collapse();
        }
    }

    /**
     * An existing snapshot means liked. The Boolean tag records that state for toggleLike, and
     * nothing is updated while the fragment is not visible.
     */
    private void loadLike(Item item) {
        FirebaseHelper.loadLike(item, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!isVisible()) return;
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

    /**
     * Stores the state for later playback updates. Here every state other than expanded shows the
     * small button, whereas makePlayPauseButtonVisible requires collapsed.
     */
    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        bottomSheetState = newState;
        if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED) {
            collapse.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.INVISIBLE);
        } else {
            collapse.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the presenter's share text through a plain-text ACTION_SEND chooser, then logs
     * "share_audio" with the item id and title.
     */
    @OnClick(R.id.share)
    void share() {
        if (currentitem != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, ItemPresenter.of(currentitem).shareText(false));
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            Bundle bundle = new Bundle();
            if (currentitem != null) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, currentitem.getItemid());
                bundle.putString("title", currentitem.getTitle());
            }
            analytics.logEvent("share_audio", bundle);
        }
    }


    /**
     * Only one permission is requested, so the first result decides. A denial or an empty result
     * array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            }
        }
    }


    /**
     * Runs its checks in order. An item already stored shows its path in a dialog; a disabled
     * download provider offers its settings screen; a missing permission triggers a request that
     * continues in onRequestPermissionsResult; otherwise the download starts.
     */
    @OnClick(R.id.download)
    void download() {
        if (currentitem != null) {
            if (LocalStorageHelper.isAvailable(currentitem)) {
                GeneralUtils.showSimpleDialogMessage(getString(R.string.already_downloaded, ItemPresenter.of(currentitem).formattedDownloadPath()), null, getContext());
                return;
            }

            // Any of the three disabled states of the system download provider package stops the
            // download here.
            int state = getContext().getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                GeneralUtils.showSimpleDialogMessage(R.string.download_manager_disabled, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Opens the provider's app details. If no activity handles that, it
                            // falls back to the general application list.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:com.android.providers.downloads"));
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                        }
                    }
                }, getContext());
                return;
            }


            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                startDownload();
            }

        }
    }

    /**
     * Saves into the public Music directory under LocalStorageHelper.downloadPath, with a
     * notification that stays after completion. It keeps the enqueued id for the completion
     * receiver, then logs "download_audio" and records the download in Firebase.
     */
    private void startDownload() {
        String url = currentitem.getLink();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setDescription(currentitem.getTitle());
        request.setTitle(currentitem.getTitle());
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, LocalStorageHelper.downloadPath(currentitem));
        DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = manager.enqueue(request);
        Toast.makeText(getContext(), R.string.download_started, Toast.LENGTH_LONG).show();
        Bundle bundle = new Bundle();
        if (currentitem != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, currentitem.getItemid());
            bundle.putString("title", currentitem.getTitle());
        }
        analytics.logEvent("download_audio", bundle);
        FirebaseHelper.audioDownloaded(currentitem);
    }


    @OnClick(R.id.like)
    void toggleLike() {
        // Reads the tag set by loadLike and treats a missing tag as not liked. The icon is not
        // changed here; only loadLike's listener sets it.
        boolean isLiked = likeButton.getTag() != null && (boolean) likeButton.getTag();
        if (!isLiked) {
            FirebaseHelper.like(currentitem);
        } else {
            FirebaseHelper.unlike(currentitem);
        }
    }

    @OnClick(R.id.jump_forward)
    void jumpForward() {
        // Reads the position from the seekbar, not the player. Example: 175000 plus 10000 is
        // 185000, which is clamped to a duration of 180000.
        long progress = seekbar.getProgress();
        progress += (10 * 1000);
        if (progress > mDuration) {
            progress = mDuration;
        }
        mMediaControllerInterface.seekTo(progress);
    }

    @OnClick(R.id.jump_backward)
    void jumpBackward() {
        // Example: 4000 minus 10000 is -6000, which is clamped to 0, the track start.
        long progress = seekbar.getProgress();
        progress -= (10 * 1000);
        if (progress < 0) {
            progress = 0;
        }
        mMediaControllerInterface.seekTo(progress);
    }
}
