/*
 * Holds one search hit, read from a child of a search response snapshot: its type, the id of its
 * post and, for an item hit, the item's id. Any missing child leaves the matching field null.
 */
package com.zenlerex.model.firebase;

import com.google.firebase.database.DataSnapshot;

/**
 * One search hit: a post, or an item of a post.
 */
public class Hit {

    private String type;
    private String postid;
    private String itemid;

    /**
     * Package-private, so it is called from this package only, as SearchResult.from does while it
     * walks the hits.
     */
    static Hit from(DataSnapshot snapshot) {
        Hit hit = new Hit();
        hit.type = (String) snapshot.child("type").getValue();
        hit.postid = (String) snapshot.child("postid").getValue();
        hit.itemid = (String) snapshot.child("itemid").getValue();
        return hit;
    }

    public String getType() {
        return type;
    }

    public String getPostid() {
        return postid;
    }

    public String getItemid() {
        return itemid;
    }
}
