package com.zenlerex.model.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Map;

/**
 * One part of a post: a text page, an image, an audio track or a video. Stored under the post in
 * Firestore (apps/tamil/posts/<postid>/items/<itemid>) and in the realtime database
 * (pub_items/<postid>/<itemid>). It holds its post, so Gson carries both together.
 */
public class Item {
    private String itemid;
    private String title;
    private String type;
    private String link;
    private String thumbnail;
    private String text_content;
    private int position;
    private Post post;

    public static Item from(DocumentSnapshot document, Post post) {
        return from(document.getData(), post);
    }

    public static Item from(DataSnapshot snapshot, Post post) {
        return from((Map<String, Object>) snapshot.getValue(), post);
    }

    private static Item from(Map<String, Object> fields, Post post) {
        Item item = new Item();
        item.itemid = (String) fields.get("itemid");
        item.title = (String) fields.get("title");
        item.type = (String) fields.get("type");
        item.link = (String) fields.get("link");
        item.thumbnail = (String) fields.get("thumbnail");
        item.text_content = (String) fields.get("text_content");
        Number position = (Number) fields.get("position");
        item.position = position == null ? 0 : position.intValue();
        item.post = post;
        return item;
    }

    public String getItemid() {
        return itemid;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getText_content() {
        return text_content;
    }

    public int getPosition() {
        return position;
    }

    public Post getPost() {
        return post;
    }

    public boolean isAudio() {
        return Post.TYPE_AUDIO.equals(type);
    }
}
