/*
 * Matches incoming app link URIs against a fixed table of path patterns and reports which screen
 * type they name and which values they carry. Each object is created through instance, and its
 * constructor parses the URI once and keeps the first matching DeepLinkEntry. isDeepLink checks
 * only the host, and matches checks only whether a pattern was found. type and parameters return
 * null when nothing matched.
 */
package com.zenlerex.utils;

import android.net.Uri;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkUri;
import com.zenlerex.App;
import com.zenlerex.MainActivity;
import com.zenlerex.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DeepLinkService {

    /**
     * Built once when the class loads, from a string resource, so App.get() must already return
     * the running application before this class is first touched.
     */
    private static final String PREFIX = "https://"+
            App.get().getString(R.string.intent_filter_domain_name)+
            "/ta";

    /**
     * Most routes appear both with and without a #fragment pattern, so links with an anchor still
     * match; the search route keeps its fragment as the search parameter. The last argument of
     * each entry is the string that type() returns. Entries are tried in list order, and the first
     * one that matches wins.
     */
    private static final List<DeepLinkEntry> REGISTRY = Collections.unmodifiableList(Arrays.asList(
            new DeepLinkEntry(PREFIX + "/posts/{id}",                               DeepLinkEntry.Type.CLASS, MainActivity.class, "post"),
            new DeepLinkEntry(PREFIX + "/posts/{id}/{slug}",                        DeepLinkEntry.Type.CLASS, MainActivity.class, "post"),
            new DeepLinkEntry(PREFIX + "/posts/{id}/{slug}#{ignore}",               DeepLinkEntry.Type.CLASS, MainActivity.class, "post"),
            new DeepLinkEntry(PREFIX + "/posts/{postId}/items/{itemId}",            DeepLinkEntry.Type.CLASS, MainActivity.class, "item"),
            new DeepLinkEntry(PREFIX + "/posts/{postId}/items/{itemId}/{slug}",     DeepLinkEntry.Type.CLASS, MainActivity.class, "item"),
            new DeepLinkEntry(PREFIX + "/posts/{postId}/items/{itemId}/{slug}#{ignore}", DeepLinkEntry.Type.CLASS, MainActivity.class, "item"),
            new DeepLinkEntry(PREFIX + "/categories/{id}",                          DeepLinkEntry.Type.CLASS, MainActivity.class, "category"),
            new DeepLinkEntry(PREFIX + "/categories/{id}#{ignore}",                 DeepLinkEntry.Type.CLASS, MainActivity.class, "category"),
            new DeepLinkEntry(PREFIX + "/feed",                                     DeepLinkEntry.Type.CLASS, MainActivity.class, "feed"),
            new DeepLinkEntry(PREFIX + "/feed#{ignore}",                            DeepLinkEntry.Type.CLASS, MainActivity.class, "feed"),
            new DeepLinkEntry(PREFIX + "/search",                                   DeepLinkEntry.Type.CLASS, MainActivity.class, "search"),
            new DeepLinkEntry(PREFIX + "/search#{search}",                          DeepLinkEntry.Type.CLASS, MainActivity.class, "search"),
            new DeepLinkEntry(PREFIX + "/lecture-types/{type}",                     DeepLinkEntry.Type.CLASS, MainActivity.class, "lectureType"),
            new DeepLinkEntry(PREFIX + "/lecture-types/{type}#{ignore}",            DeepLinkEntry.Type.CLASS, MainActivity.class, "lectureType"),
            new DeepLinkEntry(PREFIX + "/categories/{categoryId}/{type}",           DeepLinkEntry.Type.CLASS, MainActivity.class, "categoryLectureType"),
            new DeepLinkEntry(PREFIX + "/categories/{categoryId}/{type}#{ignore}",  DeepLinkEntry.Type.CLASS, MainActivity.class, "categoryLectureType")
    ));

    private final Uri uri;
    private final DeepLinkEntry entry;

    private DeepLinkService(Uri uri) {
        this.uri = uri;
        this.entry = parseUri();
    }

    public static DeepLinkService instance(Uri data) {
        return new DeepLinkService(data);
    }

    private DeepLinkEntry parseUri() {

        // A null URI leaves entry null, so matches() returns false.
        if(uri == null)
            return null;

        String url = uri.toString();

        // Matching uses the whole string, scheme and host included, so an http link or a different
        // host never matches PREFIX.
        for (DeepLinkEntry entry : REGISTRY) {
            if (entry.matches(url)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Compares only the host with the configured domain; the path may still fail to match any
     * entry.
     */
    public boolean isDeepLink() {

        // match host
        return App.get().getString(R.string.intent_filter_domain_name).equals(uri.getHost());
    }

    public boolean matches() {
        return entry != null;
    }

    public String type() {
        if(!matches())
            return null;

        return entry.getMethod();
    }

    /**
     * Merges path placeholders and query parameters into one map. For
     * PREFIX/posts/42/intro?ref=mail the result holds id=42, slug=intro, ref=mail, and
     * deep_link_uri with the full link. A repeated query name keeps only its last value. A query
     * name equal to a placeholder overwrites the path value, and deep_link_uri always overwrites a
     * query parameter of that name.
     */
    public Map<String, String> parameters() {

        if(!matches())
            return null;

        Map<String, String> parameters = entry.getParameters(uri.toString());
        DeepLinkUri deepLinkUri = DeepLinkUri.parse(uri.toString());
        Collection<String> queryNames = deepLinkUri.queryParameterNames();
        for (String qn : queryNames) {
            List<String> qvs = deepLinkUri.queryParameterValues(qn);
            for (String qv : qvs) {
                parameters.put(qn, qv);
            }
        }
        parameters.put("deep_link_uri", uri.toString());
        return parameters;
    }
}
