/*
 * Stand-in for the app's search server, which runs beside the Realtime Database (see DataStore).
 * A request written at tamil/search/requests/<key> is answered at tamil/search/responses/<key>:
 * the posts of tamil/content/pub_posts and the items of tamil/content/pub_items whose titles hold
 * the phrase, case-insensitively.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchServer {
    private static final String REQUESTS = "tamil/search/requests/";
    private static final String RESPONSES = "tamil/search/responses/";

    private SearchServer() {
    }

    static void onWrite(DataStore store, String path) {
        String normalized = String.join("/", DataStore.segments(path));
        if (!normalized.startsWith(REQUESTS) || normalized.substring(REQUESTS.length()).contains("/")) {
            return;
        }
        Object request = store.read(normalized);
        if (!(request instanceof Map) || ((Map<?, ?>) request).get("phrase") == null) {
            return;
        }
        String phrase = ((Map<?, ?>) request).get("phrase").toString().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map.Entry<String, Map<?, ?>> post : children(store.read("tamil/content/pub_posts")).entrySet()) {
            if (matches(post.getValue(), phrase)) {
                hits.add(hit("post", post.getKey(), null));
            }
        }
        for (Map.Entry<String, Map<?, ?>> postItems : children(store.read("tamil/content/pub_items")).entrySet()) {
            for (Map.Entry<String, Map<?, ?>> item : children(postItems.getValue()).entrySet()) {
                if (matches(item.getValue(), phrase)) {
                    hits.add(hit("item", postItems.getKey(), item.getKey()));
                }
            }
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("success", true);
        response.put("total", hits.size());
        response.put("hits", hits);
        store.write(RESPONSES + normalized.substring(REQUESTS.length()), response);
    }

    private static Map<String, Map<?, ?>> children(Object node) {
        Map<String, Map<?, ?>> children = new LinkedHashMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                if (entry.getValue() instanceof Map) {
                    children.put(String.valueOf(entry.getKey()), (Map<?, ?>) entry.getValue());
                }
            }
        }
        return children;
    }

    private static boolean matches(Map<?, ?> entry, String phrase) {
        Object title = entry.get("title");
        return title != null && title.toString().toLowerCase(Locale.ROOT).contains(phrase);
    }

    private static Map<String, Object> hit(String type, String postid, String itemid) {
        Map<String, Object> hit = new LinkedHashMap<>();
        hit.put("type", type);
        hit.put("postid", postid);
        if (itemid != null) {
            hit.put("itemid", itemid);
        }
        return hit;
    }
}
