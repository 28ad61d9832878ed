/*
 * Presents an entry that is either a whole post, with item null, or an item together with its
 * post. Every display method branches on whether item is set.
 */
package com.zenlerex.presenters;

import com.zenlerex.MainActivity;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;

/**
 * A liked or history entry: a whole post, or one item of a post.
 */
public class EntityPresenter {
    private final Post post;
    private final Item item;

    private EntityPresenter(Post post, Item item) {
        this.post = post;
        this.item = item;
    }

    public static EntityPresenter from(Post post) {
        return new EntityPresenter(post, null);
    }

    public static EntityPresenter from(Item item) {
        return new EntityPresenter(item.getPost(), item);
    }

    public Post getPost() {
        return post;
    }

    public String title() {
        return item == null ? post.getTitle() : item.getTitle();
    }

    /**
     * Only item entries get a subtitle, which is their post's title; a post entry returns null.
     */
    public String subTitle() {
        return item == null ? null : post.getTitle();
    }

    public String imageUrl() {
        // Falls back to the post cover when the entry is a post or when the item has no thumbnail.
        return item == null || item.getThumbnail() == null ? post.coverImageUrl() : item.getThumbnail();
    }

    /**
     * Hands navigation to MainActivity, choosing the post screen or the item screen.
     */
    public void open(MainActivity activity) {
        if (item == null) {
            activity.showPost(post);
        } else {
            activity.showItem(item);
        }
    }
}
