/*
 * Groups search hits by post. A presenter is created for each post, and the matching items are
 * appended with addItem, so items keep the order in which they were added.
 */
package com.zenlerex.presenters;

import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;

import java.util.LinkedList;
import java.util.List;

/**
 * One search result row: a post and those of its items that matched.
 */
public class SearchResultPresenter {
    private final Post post;
    /**
     * Starts empty and grows only through addItem.
     */
    private final List<Item> items = new LinkedList<>();

    private SearchResultPresenter(Post post) {
        this.post = post;
    }

    public static SearchResultPresenter from(Post post) {
        return new SearchResultPresenter(post);
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public Post getPost() {
        return post;
    }

    public List<Item> getItems() {
        // Returns the live list, so callers see items added later.
        return items;
    }

    public String title() {
        return post.getTitle();
    }

    public int typeImage() {
        return Helper.postTypeImage(post);
    }
}
