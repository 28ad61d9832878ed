/*
 * Wraps the default FirebaseDatabase instance for the app's realtime database reads and writes.
 * Per-user likes and history go through userRef, which puts the current FirebaseAuth user's uid
 * into a path template and appends the entry key. setNow, remove and listen do nothing when
 * userRef returns null. View, play and download events go to a shared action queue whether or not
 * a user is signed in, and fetchPost and fetchItem each read a single node once.
 */
package com.zenlerex.utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zenlerex.config.FirebaseConfig;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;

import java.util.HashMap;
import java.util.Map;

/**
 * Realtime database access shared by the screens. Likes and history live under the signed-in
 * user, keyed "postid" for a post and "postid:itemid" for an item, with the time as value. Without
 * a signed-in user nothing is read or written.
 */
public class FirebaseHelper {

    public static FirebaseDatabase db() {
        return FirebaseDatabase.getInstance();
    }

    private static String key(Post post) {
        return post.getPostid();
    }

    private static String key(Item item) {
        // Joins the post and item ids: post p1 with item i3 gives "p1:i3", which differs from the
        // post's own key "p1".
        return item.getPost().getPostid() + ":" + item.getItemid();
    }

    /**
     * Returns null when no user is signed in. Otherwise the template's placeholder takes the uid
     * and the key is appended as a child, giving <template with uid>/<key>.
     */
    private static DatabaseReference userRef(String template, String key) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        return db().getReference(String.format(template, user.getUid())).child(key);
    }

    private static void setNow(String template, String key) {
        DatabaseReference ref = userRef(template, key);
        if (ref != null) {
            // Stores the client clock in milliseconds, so liking or viewing again overwrites the
            // earlier time.
            ref.setValue(System.currentTimeMillis());
        }
    }

    private static void remove(String template, String key) {
        DatabaseReference ref = userRef(template, key);
        if (ref != null) {
            ref.removeValue();
        }
    }

    private static void listen(String template, String key, ValueEventListener listener) {
        DatabaseReference ref = userRef(template, key);
        if (ref != null) {
            // The listener stays registered after this call and fires on each change to the node.
            ref.addValueEventListener(listener);
        }
    }

    public static void like(Post post) {
        setNow(FirebaseConfig.UserData.Likes.REF, key(post));
    }

    public static void like(Item item) {
        setNow(FirebaseConfig.UserData.Likes.REF, key(item));
    }

    public static void unlike(Post post) {
        remove(FirebaseConfig.UserData.Likes.REF, key(post));
    }

    public static void unlike(Item item) {
        remove(FirebaseConfig.UserData.Likes.REF, key(item));
    }

    /**
     * The listener hears the like's node now and on every change: it exists while liked.
     */
    public static void loadLike(Post post, ValueEventListener listener) {
        listen(FirebaseConfig.UserData.Likes.REF, key(post), listener);
    }

    public static void loadLike(Item item, ValueEventListener listener) {
        listen(FirebaseConfig.UserData.Likes.REF, key(item), listener);
    }

    public static void userHistory(Post post) {
        setNow(FirebaseConfig.UserData.History.REF, key(post));
    }

    public static void userHistory(Item item) {
        setNow(FirebaseConfig.UserData.History.REF, key(item));
    }

    public static void postViewed(Post post) {
        // Post views have no item id, so queueAction leaves the itemid field out.
        queueAction("post_viewed", post.getPostid(), null);
    }

    public static void itemViewed(Item item) {
        queueAction("item_viewed", item.getPost().getPostid(), item.getItemid());
    }

    public static void itemPlayed(Item item) {
        queueAction("item_played", item.getPost().getPostid(), item.getItemid());
    }

    public static void audioDownloaded(Item item) {
        queueAction("audio_downloaded", item.getPost().getPostid(), item.getItemid());
    }

    /**
     * Pushes an action for the server to count (views, plays, downloads).
     */
    private static void queueAction(String action, String postid, String itemid) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("action", action);
        entry.put("postid", postid);
        // When itemid is absent the field is left out rather than stored as null.
        if (itemid != null) {
            entry.put("itemid", itemid);
        }
        entry.put("time", System.currentTimeMillis());
        // push() creates a new unique child key, so each action is a separate entry even when
        // identical actions repeat.
        db().getReference(FirebaseConfig.ActionQueue.REF).push().setValue(entry);
    }

    public static void fetchPost(String postid, ValueEventListener listener) {
        // A one-time read: the listener fires once with the node, which has no value if the post
        // is absent.
        db().getReference(FirebaseConfig.Posts.REF).child(postid).addListenerForSingleValueEvent(listener);
    }

    public static void fetchItem(String postid, String itemid, ValueEventListener listener) {
        db().getReference(FirebaseConfig.Items.REF).child(postid).child(itemid)
                .addListenerForSingleValueEvent(listener);
    }

    /**
     * Removes each listener from its query and empties the map, ready for the next registrations.
     */
    public static void unsubscribeListeners(Map<Query, ValueEventListener> listenerMap) {
        for (Map.Entry<Query, ValueEventListener> entry : listenerMap.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        // Because the map is cleared after removal, a second call on the same map does nothing.
        listenerMap.clear();
    }
}
