package com.zenlerex;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.LinkedList;
import java.util.List;

/**
 * An activity that connects to the PlaybackService's media session and hands its state to the
 * player screens that subscribe: playback state, metadata, duration and, while playing, the
 * position once a second.
 */
public abstract class AudioPlayerClientActivity extends AppCompatActivity implements MediaControllerInterface {
    private static final long PROGRESS_UPDATE_INTERVAL = 1000;

    public interface AudioPlayerClientSubscriber {
        void updatePlaybackState(PlaybackStateCompat state);

        void updateMediaMetaData(MediaMetadataCompat mediaMetadata);

        void updateDuration(MediaMetadataCompat mediaMetadata);

        void updateProgress(long progress);

        void setAudioPlayerClient(MediaControllerInterface mediaController);
    }

    private final List<AudioPlayerClientSubscriber> subscribers = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat controller;
    /**
     * An item asked for before the session was reached; played once it is.
     */
    private Bundle pendingExtras;
    private String pendingMediaId;

    private final Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
        }
    };

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            for (AudioPlayerClientSubscriber subscriber : subscribers) {
                subscriber.updatePlaybackState(state);
            }
            AudioPlayerClientActivity.this.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (AudioPlayerClientSubscriber subscriber : subscribers) {
                subscriber.updateMediaMetaData(metadata);
                subscriber.updateDuration(metadata);
            }
        }
    };

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            controller = new MediaControllerCompat(AudioPlayerClientActivity.this, mediaBrowser.getSessionToken());
            MediaControllerCompat.setMediaController(AudioPlayerClientActivity.this, controller);
            controller.registerCallback(controllerCallback);
            for (AudioPlayerClientSubscriber subscriber : subscribers) {
                updateSubscriber(subscriber);
            }
            onPlaybackStateChanged(controller.getPlaybackState());
            if (pendingMediaId != null) {
                playFrom(pendingMediaId, pendingExtras);
                pendingMediaId = null;
                pendingExtras = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, PlaybackService.class),
                connectionCallback, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mediaBrowser.isConnected()) {
            mediaBrowser.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopSeekbarUpdate();
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
            controller = null;
        }
        mediaBrowser.disconnect();
    }

    /**
     * Called with each new playback state, for the activity's own use.
     */
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
    }

    public void addSubscriber(AudioPlayerClientSubscriber subscriber) {
        subscribers.add(subscriber);
        subscriber.setAudioPlayerClient(this);
        if (controller != null) {
            updateSubscriber(subscriber);
        }
    }

    private void updateSubscriber(AudioPlayerClientSubscriber subscriber) {
        MediaMetadataCompat metadata = controller.getMetadata();
        subscriber.updateMediaMetaData(metadata);
        subscriber.updateDuration(metadata);
        subscriber.updatePlaybackState(controller.getPlaybackState());
    }

    @Override
    public void playFrom(String mediaId, Bundle extras) {
        Intent loading = new Intent(AudioPlayerFragment.LOADING_PLAYBACK);
        loading.putExtra("item", extras.getString("item"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(loading);
        if (controller == null) {
            pendingMediaId = mediaId;
            pendingExtras = extras;
            return;
        }
        controller.getTransportControls().playFromMediaId(mediaId, extras);
    }

    @Override
    public void playPause() {
        if (controller == null) {
            return;
        }
        PlaybackStateCompat state = controller.getPlaybackState();
        if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            controller.getTransportControls().pause();
        } else {
            controller.getTransportControls().play();
        }
    }

    @Override
    public void seekTo(long position) {
        if (controller != null) {
            controller.getTransportControls().seekTo(position);
        }
    }

    @Override
    public void scheduleSeekbarUpdate() {
        stopSeekbarUpdate();
        handler.post(updateProgressTask);
    }

    @Override
    public void stopSeekbarUpdate() {
        handler.removeCallbacks(updateProgressTask);
    }

    /**
     * The position now: the last reported one, moved on by the time since while playing.
     */
    private void updateProgress() {
        if (controller == null || controller.getPlaybackState() == null) {
            return;
        }
        PlaybackStateCompat state = controller.getPlaybackState();
        long position = state.getPosition();
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            long elapsed = SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime();
            position += (long) (elapsed * state.getPlaybackSpeed());
        }
        for (AudioPlayerClientSubscriber subscriber : subscribers) {
            subscriber.updateProgress(position);
        }
    }
}
