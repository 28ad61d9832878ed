package com.zenlerex;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.google.gson.GsonBuilder;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.utils.AudioHelper;
import com.zenlerex.utils.FirebaseHelper;
import com.zenlerex.utils.LogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays audio items through a media session. An item arrives as JSON in the extras of
 * playFromMediaId; it plays from its downloaded file when there is one, else from its link, and
 * starts where it was last paused.
 */
public class PlaybackService extends MediaBrowserServiceCompat {
    private static final String TAG = LogHelper.makeLogTag(PlaybackService.class.getName());
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;

    private MediaSessionCompat session;
    private MediaPlayer player;
    private boolean prepared;
    private Item item;
    private int state = PlaybackStateCompat.STATE_NONE;

    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            playItem(new GsonBuilder().create().fromJson(extras.getString("item"), Item.class));
        }

        @Override
        public void onPlay() {
            if (player != null && prepared) {
                player.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        @Override
        public void onPause() {
            if (player != null && prepared && player.isPlaying()) {
                player.pause();
                AudioHelper.lastPlayed(item, (long) player.getCurrentPosition());
                setState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onSeekTo(long position) {
            if (player != null && prepared) {
                player.seekTo((int) position);
            }
        }

        @Override
        public void onStop() {
            stopPlayer();
            setState(PlaybackStateCompat.STATE_STOPPED);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, TAG);
        session.setCallback(callback);
        setSessionToken(session.getSessionToken());
    }

    @Override
    public void onDestroy() {
        stopPlayer();
        session.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot(getPackageName(), null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    private void playItem(final Item newItem) {
        stopPlayer();
        item = newItem;
        MediaMetadataCompat metadata = AudioHelper.mediaMetaDataFrom(item);
        String localSource = metadata.getString("__LOCAL_SOURCE__");
        String source = localSource != null ? localSource : metadata.getString("__SOURCE__");
        session.setActive(true);
        session.setMetadata(metadata);
        setState(PlaybackStateCompat.STATE_BUFFERING);

        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                session.setMetadata(AudioHelper.mediaMetaDataFrom(item, mediaPlayer.getDuration()));
                Long lastPosition = AudioHelper.lastPlayed(item);
                if (lastPosition != null) {
                    mediaPlayer.seekTo(lastPosition.intValue());
                }
                mediaPlayer.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            }
        });
        // A seek lands later; the position it reached is published then.
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                setState(state);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                AudioHelper.lastPlayed(item, null);
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException e) {
            LogHelper.e(TAG, "cannot play ", source, ": ", e);
            setState(PlaybackStateCompat.STATE_ERROR);
            return;
        }
        FirebaseHelper.userHistory(item);
        FirebaseHelper.itemPlayed(item);
    }

    /**
     * Releases the player, keeping the position of an item that was under way.
     */
    private void stopPlayer() {
        if (player == null) {
            return;
        }
        if (prepared && (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED)) {
            AudioHelper.lastPlayed(item, (long) player.getCurrentPosition());
        }
        player.release();
        player = null;
        prepared = false;
    }

    private void setState(int newState) {
        state = newState;
        long position = player != null && prepared ? player.getCurrentPosition() : 0;
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, position, 1.0f)
                .build());
    }
}
