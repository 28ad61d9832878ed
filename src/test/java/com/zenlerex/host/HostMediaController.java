/*
 * Shadows MediaController so that every controller created in a test is recorded in CONTROLLERS,
 * where HostMediaSession finds the ones sharing its token. On construction, the controller also
 * looks up a session already registered under that token and, if one is found, takes that
 * session's current state and metadata.
 */
package com.zenlerex.host;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;

import java.util.ArrayList;
import java.util.List;

/**
 * Host work: every controller is known by its session token, so that its session can reach it.
 */
@Implements(MediaController.class)
public class HostMediaController extends ShadowMediaController {
    static final List<MediaController> CONTROLLERS = new ArrayList<>();

    @RealObject
    private MediaController controller;

    @Override
    @Implementation
    protected void __constructor__(Context context, MediaSession.Token token) {
        super.__constructor__(context, token);
        CONTROLLERS.add(controller);
        HostMediaSession session = HostMediaSession.of(token);
        if (session != null) {
            session.attach(this);
        }
    }
}
