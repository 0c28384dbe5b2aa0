/*
 * Turns the ad server's JSON text into an AdList, deriving each creative's saved file name from
 * its URL.
 */
package com.zalbevo.video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads {"status":1,"message":"...","ads":[{"landscape":url,"portrait":url,"link":url}]}; an empty
 * or bad string is a list with status 0.
 */
final class AdListParser {

    private static String fileName(String url) {
        // Keeps the text after the last slash, so ".../a/b.mp4" gives "b.mp4". A URL without a
        // slash gives lastIndexOf -1 and is kept whole.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    static AdList parse(String json) {
        List<AdItem> ads = new ArrayList<AdItem>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray array = root.optJSONArray("ads");
            // A missing "ads" array yields an empty list that keeps the answer's status.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject ad = array.getJSONObject(i);
                AdItem item = new AdItem();
                item.landscapeUrl = ad.getString("landscape");
                item.portraitUrl = ad.getString("portrait");
                item.landscapeFileName = fileName(item.landscapeUrl);
                item.portraitFileName = fileName(item.portraitUrl);
                item.link = ad.optString("link");
                ads.add(item);
            }
            // optInt gives 0 when "status" is absent, so such an answer counts as a failure.
            return new AdList(root.optInt("status"), root.optString("message"), ads);
        } catch (JSONException e) {
            // A bad item also lands here, giving status 0 while keeping the items parsed before
            // it.
            return new AdList(0, "bad ad list: " + json, ads);
        }
    }
}
