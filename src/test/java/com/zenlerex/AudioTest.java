/*
 * Robolectric tests of audio playback. They open the featured audio post, press play on its rows,
 * and check the media session state, the bottom player sheet, likes, sharing, topic links, seeking
 * and downloads. Each test launches the app on the sample data through the base class. Most tests
 * reach the sheet's views through player and the session through state. Host.settle follows each
 * action whose effect is then asserted.
 */
package com.zenlerex;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.aotasoft.taggroup.TagGroup;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.FirebaseDatabase;
import com.zenlerex.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioTest extends AppTestBase {

    /**
     * Looks ids up inside the player sheet only, because the post screen and its rows reuse the
     * same ids, such as play_pause and like.
     */
    private View player(int id) {
        return activity.findViewById(R.id.player_sheet).findViewById(id);
    }

    /**
     * Takes the state from the activity's media controller, which carries both the play state and
     * the position.
     */
    private PlaybackStateCompat state() {
        return MediaControllerCompat.getMediaController(activity).getPlaybackState();
    }

    /**
     * Returns the resource id that the button's current drawable was made from, so icons such as
     * play and pause can be compared by id.
     */
    private int drawableOf(int buttonId, View root) {
        return shadowOf(((AppCompatImageButton) root.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the audio post and presses play on the row. */
    private RecyclerView playRow(int position) {
        // Clicks the row's own play_pause button rather than the row itself. The row must already
        // be laid out at that position, or the view holder lookup finds nothing.
        RecyclerView items = screen().getView().findViewById(R.id.items);
        items.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.play_pause).performClick();
        Host.settle();
        return items;
    }

    @Test
    public void anItemPlayedFromItsPostShowsInThePlayer() {
        launch(null);
        // A category the post names that is not among the categories.
        FirebaseDatabase.getInstance().getReference("tamil/content/posts_categories/p3/c99").setValue(true);
        // In the sample data, featured row 0 is the audio post p3, as the like keys and the share
        // link below show.
        tapRow(R.id.featured_list, 0);
        assertEquals("Explanation of the Forty Hadith", title());
        assertEquals("3 parts", ((TextView) screen().getView().findViewById(R.id.tracks)).getText().toString());
        assertEquals("Shaikh Yahya Silmy", ((TextView) screen().getView().findViewById(R.id.author)).getText().toString());

        // Row 1 is the second part, p3-i2.
        RecyclerView items = playRow(1);

        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        // Starting playback shows the player sheet collapsed, not expanded.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.from(activity.findViewById(R.id.player_sheet)).getState());
        assertEquals("Explanation of the Forty Hadith, part 2", ((TextView) player(R.id.track_title)).getText().toString());
        assertEquals(Host.AUDIO_DURATION, ((SeekBar) player(R.id.seekbar)).getMax());
        assertEquals(R.drawable.ic_pause_36dp, drawableOf(R.id.play_pause, player(R.id.controls_container)));
        // The icon follows the playing row: row 1 shows pause while row 0 stays on play.
        assertEquals(R.drawable.ic_pause_36dp, drawableOf(R.id.play_pause, items.findViewHolderForAdapterPosition(1).itemView));
        assertEquals(R.drawable.ic_play_arrow_36dp, drawableOf(R.id.play_pause, items.findViewHolderForAdapterPosition(0).itemView));

        player(R.id.like).performClick();
        Host.settle();
        // A like on an item is stored under the key postid:itemid inside the user's likes.
        assertNotNull(valueAt(userPath("likes/p3:p3-i2")));
        assertEquals(R.drawable.ic_favorite_36dp, drawableOf(R.id.like, activity.findViewById(R.id.player_sheet)));
        player(R.id.share).performClick();
        // The shared text is the item title, then a newline, then a link built from the post id,
        // the item id and a slug of the title.
        assertEquals("Explanation of the Forty Hadith, part 2\n"
                        + "https://content-site.example/ta/posts/p3/items/p3-i2/explanation-of-the-forty-hadith-part-2",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList("Faith", "Prophets"), Host.texts(player(R.id.topics)));
        ((TagGroup) player(R.id.topics)).getChildAt(1).performClick();
        Host.settle();
        assertEquals("Prophets", title());
    }

    @Test
    public void audioPostLikesAndOpensItsTopics() {
        launch(null);
        tapRow(R.id.featured_list, 0);
        // The post screen's own like button, not the player's, writes a like keyed by the post id
        // alone.
        screen().getView().findViewById(R.id.like).performClick();
        Host.settle();
        assertNotNull(valueAt(userPath("likes/p3")));
        assertEquals(R.drawable.ic_favorite_36dp, drawableOf(R.id.like, screen().getView()));

        ((TagGroup) screen().getView().findViewById(R.id.topics)).getChildAt(0).performClick();
        Host.settle();
        assertEquals("Faith", title());
    }

    @Test
    public void pausedItemResumesWhereItStopped() {
        launch(null);
        tapRow(R.id.featured_list, 0);
        playRow(0);
        player(R.id.play_pause).performClick();
        Host.settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state().getState());
        // Seeks while paused, so the stored position stays at 30000 ms with no playback moving it
        // on.
        activity.seekTo(30000);
        Host.settle();

        // Switching to row 1 and back must restore row 0's saved position rather than start from
        // 0.
        playRow(1);
        playRow(0);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        long position = state().getPosition();
        // Allows up to 5 seconds past 30000 for time that passes after resuming, so any position
        // from 30000 to 34999 passes.
        assertTrue("resumed at " + position, position >= 30000 && position < 30000 + 5000);
    }

    @Test
    public void jumpsStayWithinTheItem() {
        launch(null);
        tapRow(R.id.featured_list, 0);
        playRow(0);
        // Pausing first keeps the position from moving between the seek and the check.
        player(R.id.play_pause).performClick();
        Host.settle();
        SeekBar seekbar = (SeekBar) player(R.id.seekbar);

        // From 4 seconds before the end, the forward jump must land exactly on AUDIO_DURATION and
        // not past the end.
        seekbar.setProgress(Host.AUDIO_DURATION - 4000);
        player(R.id.jump_forward).performClick();
        Host.settle();
        assertEquals(Host.AUDIO_DURATION, state().getPosition());

        // From 4 seconds in, the backward jump must stop at 0 rather than go negative.
        seekbar.setProgress(4000);
        player(R.id.jump_backward).performClick();
        Host.settle();
        assertEquals(0, state().getPosition());
    }

    @Test
    public void playerSheetExpandsAndCollapses() {
        launch(null);
        tapRow(R.id.featured_list, 0);
        playRow(0);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.player_sheet));

        // Tapping the collapsed controls expands the sheet and shows the collapse button.
        player(R.id.controls_container).performClick();
        Host.settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals(View.VISIBLE, player(R.id.collapse).getVisibility());

        player(R.id.collapse).performClick();
        Host.settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals(View.GONE, player(R.id.collapse).getVisibility());

        // Goes back and opens featured row 2 while the sheet is still shown, to check that the
        // sheet does not cover that post's like button.
        activity.onBackPressed();
        Host.settle();
        tapRow(R.id.featured_list, 2);
        View like = screen().getView().findViewById(R.id.like);
        int[] likeAt = new int[2];
        int[] sheetAt = new int[2];
        like.getLocationInWindow(likeAt);
        activity.findViewById(R.id.player_sheet).getLocationInWindow(sheetAt);
        // Compares window positions: the bottom edge of like must be at or above the top edge of
        // the sheet.
        assertTrue("like ends at " + (likeAt[1] + like.getHeight()) + ", sheet starts at " + sheetAt[1],
                likeAt[1] + like.getHeight() <= sheetAt[1]);
    }

    @Test
    public void downloadGoesToTheMusicFolderOnceAndNeedsTheDownloadManager() throws Exception {
        launch(null);
        tapRow(R.id.featured_list, 0);
        playRow(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        player(R.id.download).performClick();
        Host.settle();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // One tap queues exactly one request with the download manager.
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals("https://media.content-site.example/audio/p3-i1.mp3", request.getUri().toString());
        // The destination follows LocalStorageHelper's layout, Music/Zenlerex/postid/itemid.mp3.
        assertTrue(request.getDestination().toString().endsWith("Music/Zenlerex/p3/p3-i1.mp3"));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());

        // Creates a file at that destination, so the next tap finds it present and shows a dialog
        // instead of downloading again.
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        file.createNewFile();
        player(R.id.download).performClick();
        Host.settle();
        assertEquals("Already downloaded to Music/Zenlerex/p3/p3-i1.mp3", dialogMessage());
        // Deletes the file, so the third tap is judged only on whether the download manager is
        // disabled.
        file.delete();

        // Disables the system downloads provider for the user, which the app must detect and
        // report in a dialog.
        activity.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        player(R.id.download).performClick();
        Host.settle();
        assertEquals("The download manager is disabled. Please enable it to download.", dialogMessage());
    }

    private String dialogMessage() {
        // Reads the text of the most recent dialog's standard message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
