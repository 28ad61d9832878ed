/*
 * Maps app names to language codes and holds URL templates with three or four %s slots for post
 * and item pages.
 */
package com.zenlerex.config;

import java.util.HashMap;

public class WebConfig {
  public static final HashMap<String, String> APP_MAP = new HashMap<String, String>() {{
    put("tamil", "ta");
    put("english", "en");
  }};
  public static final String POST_TEMPLATE = "https://content-site.example/%s/posts/%s/%s";
  public static final String ITEM_TEMPLATE = "https://content-site.example/%s/posts/%s/items/%s/%s";
}
