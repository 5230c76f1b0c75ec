/*
 * Serialises any object to a JSON string through one Gson instance shared by a singleton.
 */
package tv.guojiang.core.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final JsonUtil instance = new JsonUtil();
    private final Gson gson = new Gson();

    public static JsonUtil getInstance() {
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
