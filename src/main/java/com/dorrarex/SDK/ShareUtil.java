package com.dorrarex.SDK;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareUtil {

    /**
     * The fields of a share link such as "endcard://share?channel=wx&uid=7", by name.
     */
    public static Map<String, String> parse(String share) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Uri uri = Uri.parse(share);
        for (String name : uri.getQueryParameterNames()) {
            fields.put(name, uri.getQueryParameter(name));
        }
        return fields;
    }
}
