/*
 * Shadows MediaController.TransportControls so that play, pause, stop, seek and play-from-media-id
 * become commands run on the callback of the session that matches the controller's token. When no
 * listed session matches, the command is dropped.
 */
package com.zenlerex.host;

import android.media.session.MediaController;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host work: a controller's transport controls reach its session's callback, as the system
 * carries them.
 */
@Implements(MediaController.TransportControls.class)
public class HostTransportControls {
    @RealObject
    private MediaController.TransportControls controls;

    private void send(HostMediaSession.Command command) {
        // Reads the owning controller from the this$0 field of the inner TransportControls
        // instance, because the class offers no getter for it.
        MediaController controller = ReflectionHelpers.getField(controls, "this$0");
        HostMediaSession session = HostMediaSession.of(controller.getSessionToken());
        if (session != null) {
            session.dispatch(command);
        }
    }

    @Implementation
    protected void playFromMediaId(final String mediaId, final Bundle extras) {
        send(callback -> callback.onPlayFromMediaId(mediaId, extras));
    }

    @Implementation
    protected void play() {
        send(callback -> callback.onPlay());
    }

    @Implementation
    protected void pause() {
        send(callback -> callback.onPause());
    }

    @Implementation
    protected void stop() {
        send(callback -> callback.onStop());
    }

    @Implementation
    protected void seekTo(final long position) {
        send(callback -> callback.onSeekTo(position));
    }
}
