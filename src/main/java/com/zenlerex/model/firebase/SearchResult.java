/*
 * Reads the search server's response snapshot into a success flag, a total and a list of hits.
 * Each child of hits is converted with Hit.from, in the order the snapshot yields them.
 */
package com.zenlerex.model.firebase;

import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;
import java.util.List;

/**
 * The search server's answer at tamil/search/responses/<key>: success, total and the hits in
 * rank order.
 */
public class SearchResult {
    private boolean success;
    private int totalResults;
    /**
     * Initialised at construction, so a response with no hits child gives an empty list, not null.
     */
    private List<Hit> results = new LinkedList<>();

    public static SearchResult from(DataSnapshot snapshot) {
        SearchResult result = new SearchResult();
        // Boolean.TRUE.equals reads a missing or non-boolean success as false instead of throwing.
        result.success = Boolean.TRUE.equals(snapshot.child("success").getValue());
        Number total = (Number) snapshot.child("total").getValue();
        result.totalResults = total == null ? 0 : total.intValue();
        for (DataSnapshot hit : snapshot.child("hits").getChildren()) {
            result.results.add(Hit.from(hit));
        }
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public List<Hit> getResults() {
        return results;
    }
}
