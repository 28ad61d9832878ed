/*
 * Builds share text for a post: its title, then a web link formatted from WebConfig.POST_TEMPLATE
 * with the "tamil" entry of APP_MAP, the post id and a slug of the title.
 */
package com.zenlerex.presenters;

import com.zenlerex.config.WebConfig;
import com.zenlerex.model.firebase.Post;

public class PostPresenter {
    private final Post post;

    private PostPresenter(Post post) {
        this.post = post;
    }

    public static PostPresenter of(Post post) {
        return new PostPresenter(post);
    }

    private String link() {
        // The argument order must match the placeholders of POST_TEMPLATE: app value, then post
        // id, then slug.
        return String.format(WebConfig.POST_TEMPLATE, WebConfig.APP_MAP.get("tamil"),
                post.getPostid(), Helper.slug(post.getTitle()));
    }

    /**
     * The title, then the post's web link on its own line.
     */
    public String shareText() {
        return post.getTitle() + "\n" + link();
    }
}
