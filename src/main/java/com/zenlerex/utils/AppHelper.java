/*
 * Static helpers for post and item lists: membership tests that compare ids rather than object
 * identity, and an in-place sort of items by position.
 */
package com.zenlerex.utils;

import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppHelper {

    public static boolean isPostPresentIn(List<Post> posts, Post post) {

        // A null list or a null post returns false instead of throwing.
        if(posts != null && post != null) {

            for (Post _post : posts) {
                if (_post.getPostid().equals(post.getPostid())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isItemPresentIn(List<Item> items, Item item) {

        if(items != null && item != null) {

            for (Item _item : items) {
                if (_item.getItemid().equals(item.getItemid())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sorts the given list in place in ascending position order. Collections.sort is stable, so
     * items with equal positions keep their current relative order.
     */
    public static void sortItems(List<Item> items) {
        Collections.sort(items, new Comparator<Item>(){
            @Override
            public int compare(Item o1, Item o2) {
                return Integer.compare(o1.getPosition(), o2.getPosition());
            }
        });
    }


}
