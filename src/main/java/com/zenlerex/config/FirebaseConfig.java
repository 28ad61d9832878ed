/*
 * Holds the string constants for Firebase database paths and for event names, and every path is
 * built under one shared root segment. Nested classes group the paths by content area, so callers
 * read them as, for example, FirebaseConfig.Categories.Posts.REF. The nesting order matters:
 * Categories.Posts and Posts.Categories resolve to different nodes. The UserData paths carry a %s
 * slot and must be formatted with a value before use, while the other paths are complete as
 * written. Event names and their Param keys are plain strings with no tie to the paths.
 */
package com.zenlerex.config;

public class FirebaseConfig {
  /**
   * This root prefix is joined onto every REF below, so changing it moves all paths at once.
   */
  private static final String DB_ROOT = "tamil";

  public class Event {
    public static final String VIEW_ARTICLE = "view_article";
    public static final String VIEW_IMAGE = "view_image";
    public static final String VIEW_AUDIO = "view_audio";
    public static final String VIEW_VIDEO = "view_video";
    public static final String SHARE_ARTICLE = "share_article";
    public static final String SHARE_IMAGE = "share_image";
    public static final String SHARE_AUDIO = "share_audio";
    public static final String PLAY_AUDIO = "play_audio";
    public static final String PLAY_VIDEO = "play_video";
    public static final String DOWNLOAD_AUDIO = "download_audio";
    public static final String QUICK_SEARCH = "quick_search";
    public static final String SEARCH = "search";
    public static final String SEARCH_RESULT_POST_CLICK = "search_result_post_click";
    public static final String SEARCH_RESULT_ITEM_CLICK = "search_result_item_click";
    public static final String SHARE_AUDIO_POST = "share_audio_post";
    /**
     * This holds the same string as Param.LECTURE_TYPE, so the event name and the parameter key
     * coincide.
     */
    public static final String LECTURE_TYPE = "lecture_type";
    public static final String SUB_CATEGORY = "sub_category";
    public static final String BROWSE_CATEGORY = "browse_category";
    public static final String POST_NOTIFICATION = "post_notification";
    public static final String OPEN_FEATURED = "open_featured";
    public static final String CLICK_NOTIFICATION = "click_notification";
    public static final String RECEIVE_PUSH_NOTIFICATION = "receive_push_notification";

    /**
     * These are keys for values that accompany the events above.
     */
    public class Param {
      public static final String CATEGORY_ID = "category_id";
      public static final String POST_ID = "post_id";
      public static final String ITEM_ID = "item_id";
      public static final String TITLE = "title";
      public static final String PHRASE = "phrase";
      public static final String LECTURE_TYPE = "lecture_type";
    }
  }

  public class Posts {
    public static final String REF = DB_ROOT + "/content/pub_posts";
    /**
     * This is a child key name, not a path, so it has no DB_ROOT prefix.
     */
    public static final String PUBLISHED = "published";

    public class Categories {
      public static final String REF = DB_ROOT + "/content/posts_categories";
    }
  }

  public class Items {
    public static final String REF = DB_ROOT + "/content/pub_items";

    public class Texts {
      public static final String REF = DB_ROOT + "/content/pub_texts";
    }
  }

  public class Categories {
    public static final String REF = DB_ROOT + "/content/categories";
    /**
     * Like PUBLISHED, this is a bare key rather than a full path.
     */
    public static final String ORDER = "order";

    /**
     * This differs from Posts.Categories: this node is categories_posts and that one is
     * posts_categories.
     */
    public class Posts {
      public static final String REF = DB_ROOT + "/content/categories_posts";
    }

    public class LectureTypes {
      /**
       * The three levels of nesting give Categories.LectureTypes.Posts.REF, which is separate from
       * the top-level LectureTypes.Posts.REF.
       */
      public class Posts {
        public static final String REF = DB_ROOT + "/content/categories_l_types_posts";
      }
    }
  }

  public class LectureTypes {
    public class Posts {
      public static final String REF = DB_ROOT + "/content/l_types_posts";
    }
  }

  public class Featured {
    public static final String REF = DB_ROOT + "/content/pub_fposts";
  }

  public class Devices {
    public static final String REF = DB_ROOT + "/devices/android_v2";
  }

  public class Search {
    public class Requests {
      public static final String REF = DB_ROOT + "/search/requests";
    }

    public class Responses {
      public static final String REF = DB_ROOT + "/search/responses";
    }
  }

  public class UserData {
    public class Likes {
      /**
       * The %s slot takes one value, so formatting with "u1" gives a path ending in
       * /user_data/u1/likes. History and Playback follow the same pattern.
       */
      public static final String REF = DB_ROOT + "/user_data/%s/likes";
    }

    public class History {
      public static final String REF = DB_ROOT + "/user_data/%s/history";
    }

    public class Playback {
      public static final String REF = DB_ROOT + "/user_data/%s/playback";
    }
  }

  public class ActionQueue {
    public static final String REF = DB_ROOT + "/action_queue";
  }
}
