/*
 * Builds media session metadata for audio items and keeps their last playback positions in memory.
 * mediaMetaDataFrom packs the item's id, remote link, local download path and JSON form into a
 * MediaMetadataCompat. The two lastPlayed methods read and write positions in one static map keyed
 * by post id and item id. That map lasts only as long as the process and is never written to
 * storage.
 */
package com.zenlerex.utils;

import android.support.v4.media.MediaMetadataCompat;

import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class AudioHelper {

    /**
     * Keys take the form postId:itemId, so the same item id under two different posts is tracked
     * separately.
     */
    private static final Map<String, Long> LAST_PLAYED_POSITIONS_MAP = new HashMap<>();

    public static MediaMetadataCompat mediaMetaDataFrom(Item item) {

        return mediaMetaDataFrom(item, 103);
    }

    public static MediaMetadataCompat mediaMetaDataFrom(Item item, long duration) {

        MediaMetadataCompat.Builder metaDataBuilder = null;

        // A null item, or an item that is not audio, yields null instead of metadata.
        if (item != null && item.isAudio()) {

            Post post = item.getPost();
            String source = item.getLink();
            String localSource = null;
            // The local path is filled only when a download is available; otherwise
            // __LOCAL_SOURCE__ is stored with a null value.
            if(LocalStorageHelper.isAvailable(item)) {
                localSource = LocalStorageHelper.fullDownloadPath(item);
            }

            // custom keys carry the remote link, the downloaded file path and the serialized item
            metaDataBuilder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.getItemid())
                    .putString("__SOURCE__", source)
                    .putString("__LOCAL_SOURCE__", localSource)
                    .putText("__ITEM__", new GsonBuilder().create().toJson(item))
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, post.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, post.getTitle())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, post.coverImageUrl())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1)
                    .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);
        }

        if (metaDataBuilder != null) {
            return metaDataBuilder.build();
        }

        return null;
    }

    public static Long lastPlayed(Item item) {

        if(item == null)
            return null;

        // For post p1 and item i7 the key is p1:i7, matching the key built by the setter below.
        String id = item.getPost().getPostid() + ":" + item.getItemid();
        return LAST_PLAYED_POSITIONS_MAP.get(id);
    }

    public static void lastPlayed(Item item, Long position) {

        if(item == null)
            return;

        String id = item.getPost().getPostid() + ":" + item.getItemid();
        // A null position is stored as-is, so the getter then returns null, just as it does for an
        // item never recorded.
        LAST_PLAYED_POSITIONS_MAP.put(id, position);
    }
}
