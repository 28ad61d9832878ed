/*
 * Shadows MediaSession and lists sessions in SESSIONS, which controllers and transport controls
 * search by token. setPlaybackState and setMetadata store the value, then set it on each recorded
 * controller with the same token and fire that controller's change callback. attach gives a late
 * controller the stored values without firing callbacks. A session joins SESSIONS only through
 * setCallback and leaves it on release.
 */
package com.zenlerex.host;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host work (what the system's media session service does, which Robolectric leaves out): a
 * session keeps its callback, state and metadata, and hands state and metadata to the controllers
 * made from its token.
 */
@Implements(MediaSession.class)
public class HostMediaSession extends ShadowMediaSession {
    static final List<HostMediaSession> SESSIONS = new ArrayList<>();

    @RealObject
    private MediaSession session;
    private MediaSession.Callback callback;
    private Handler handler;
    private PlaybackState state;
    private MediaMetadata metadata;

    /**
     * A linear scan comparing tokens with equals. It returns null when no listed session matches,
     * and both callers then do nothing.
     */
    static HostMediaSession of(MediaSession.Token token) {
        for (HostMediaSession session : SESSIONS) {
            if (session.session.getSessionToken().equals(token)) {
                return session;
            }
        }
        return null;
    }

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        this.callback = callback;
        // Without a handler the main looper is used, so dispatched commands wait until that looper
        // is run, for example by Host.settle.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        // Keeps a session listed once even when its callback is set again.
        if (!SESSIONS.contains(this)) {
            SESSIONS.add(this);
        }
    }

    @Implementation
    protected void setPlaybackState(PlaybackState state) {
        this.state = state;
        for (ShadowMediaController controller : controllers()) {
            controller.setPlaybackState(state);
            controller.executeOnPlaybackStateChanged(state);
        }
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
        for (ShadowMediaController controller : controllers()) {
            controller.setMetadata(metadata);
            controller.executeOnMetadataChanged(metadata);
        }
    }

    @Implementation
    protected void release() {
        SESSIONS.remove(this);
    }

    /** A new controller starts with what the session holds now. */
    void attach(ShadowMediaController controller) {
        // Null values are skipped, so a controller made before anything was set keeps its own
        // defaults.
        if (state != null) {
            controller.setPlaybackState(state);
        }
        if (metadata != null) {
            controller.setMetadata(metadata);
        }
    }

    /** Runs a controller's command on the session's callback, as the system would. */
    void dispatch(final Command command) {
        // A session is found by of only after setCallback, so handler is set here. Posting makes
        // the command run later on that handler's looper, not inside the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                command.run(callback);
            }
        });
    }

    interface Command {
        void run(MediaSession.Callback callback);
    }

    /**
     * Rebuilt from CONTROLLERS on each call, so controllers created after the session are
     * included.
     */
    private List<ShadowMediaController> controllers() {
        List<ShadowMediaController> controllers = new ArrayList<>();
        for (MediaController controller : HostMediaController.CONTROLLERS) {
            if (controller.getSessionToken().equals(session.getSessionToken())) {
                controllers.add(shadowOf(controller));
            }
        }
        return controllers;
    }
}
