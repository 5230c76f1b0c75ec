package com.lonzh.lib.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object's top-level fields as text: a nested object or array stays as its JSON.
 */
public class JSONParser {

    public static Map<String, String> parseOne(String json) throws JSONException {
        return parseOne(new JSONObject(json));
    }

    public static Map<String, String> parseOne(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.isNull(key) ? null : object.opt(key).toString());
        }
        return map;
    }
}
