/*
 * Holds a published post read from either Firestore or the realtime database. Both entry points
 * reduce the snapshot to a field map and share one parser. The type checks compare the stored type
 * string against the four TYPE_ constants, so a type that matches none of them answers false to
 * every is-method.
 */
package com.zenlerex.model.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A published post. The same fields are stored in Firestore (apps/tamil/posts/<id>) and in the
 * realtime database (pub_posts/<id>), and Gson carries a post between fragments.
 */
public class Post {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_VIDEO = "video";

    private String postid;
    private String title;
    private String type;
    private String lecture_type;
    private String cover;
    private long published;
    private Integer count;
    private List<String> categories;

    public static Post from(DocumentSnapshot document) {
        return from(document.getData());
    }

    public static Post from(DataSnapshot snapshot) {
        return from((Map<String, Object>) snapshot.getValue());
    }

    /**
     * Builds a post from the field map both stores hold; numbers may arrive as any Number.
     */
    static Post from(Map<String, Object> fields) {
        Post post = new Post();
        post.postid = (String) fields.get("postid");
        post.title = (String) fields.get("title");
        post.type = (String) fields.get("type");
        post.lecture_type = (String) fields.get("lecture_type");
        post.cover = (String) fields.get("cover");
        Number published = (Number) fields.get("published");
        // Firestore longs and database Longs both pass through Number, and a missing published
        // value becomes 0.
        post.published = published == null ? 0 : published.longValue();
        Number count = (Number) fields.get("count");
        // count is boxed, but this parser never leaves it null: a missing count becomes 0.
        post.count = count == null ? 0 : count.intValue();
        // Always a fresh list, so categories is never null, even when the field is absent or is
        // not a list.
        post.categories = new ArrayList<>();
        Object categories = fields.get("categories");
        if (categories instanceof List) {
            for (Object category : (List<?>) categories) {
                // String.valueOf keeps entries that are not strings; for example, a numeric id 7
                // becomes "7".
                post.categories.add(String.valueOf(category));
            }
        }
        return post;
    }

    public String getPostid() {
        return postid;
    }

    public String getTitle() {
        return title;
    }

    public long getPublished() {
        return published;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * Returns the raw cover value, which is null when the field was absent.
     */
    public String coverImageUrl() {
        return cover;
    }

    public boolean isText() {
        return TYPE_TEXT.equals(type);
    }

    public boolean isImage() {
        return TYPE_IMAGE.equals(type);
    }

    public boolean isAudio() {
        return TYPE_AUDIO.equals(type);
    }

    public boolean isVideo() {
        return TYPE_VIDEO.equals(type);
    }
}
