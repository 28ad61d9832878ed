package com.zenlerex.model.firebase;

/**
 * Written under tamil/search/requests/<key>; the search server answers under responses/<key>.
 */
public class SearchRequest {
    public String phrase;
    public long time;

    public static SearchRequest get(String phrase) {
        SearchRequest request = new SearchRequest();
        request.phrase = phrase;
        request.time = System.currentTimeMillis();
        return request;
    }
}
