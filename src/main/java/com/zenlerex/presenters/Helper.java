package com.zenlerex.presenters;

import com.zenlerex.App;
import com.zenlerex.R;
import com.zenlerex.model.firebase.Post;

public class Helper {

    /**
     * The title of a lecture type code, as LectureTypesAdapter maps its buttons: "0" public
     * lectures, "1" kitab classes, "2" Q&A, "3" articles. Any other code reads as all.
     */
    public static String lectureType(String lectureType) {
        int title = R.string.all;
        if ("0".equals(lectureType)) {
            title = R.string.public_lectures;
        } else if ("1".equals(lectureType)) {
            title = R.string.kitab_classes;
        } else if ("2".equals(lectureType)) {
            title = R.string.qa;
        } else if ("3".equals(lectureType)) {
            title = R.string.articles;
        }
        return App.get().getString(title);
    }

    /**
     * The small type icon of a post, as the post lists show it.
     */
    public static int postTypeImage(Post post) {
        if (post.isText()) {
            return R.drawable.ic_page_12dp;
        } else if (post.isImage()) {
            return R.drawable.ic_image_12dp;
        } else if (post.isVideo()) {
            return R.drawable.ic_youtube;
        }
        return R.drawable.ic_mic_12dp;
    }

    /**
     * Lower-case words of the title joined by dashes, for links: "Patience in Hard Times" gives
     * "patience-in-hard-times".
     */
    static String slug(String title) {
        return title.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", "-").replaceAll("^-|-$", "");
    }
}
