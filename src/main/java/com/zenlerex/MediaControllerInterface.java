package com.zenlerex;

import android.os.Bundle;

/**
 * What the player screens ask of the activity that holds the media controller.
 */
public interface MediaControllerInterface {

    /**
     * Starts the item with the given media id; extras carry the item as JSON under "item".
     */
    void playFrom(String mediaId, Bundle extras);

    void playPause();

    void seekTo(long position);

    void scheduleSeekbarUpdate();

    void stopSeekbarUpdate();
}
