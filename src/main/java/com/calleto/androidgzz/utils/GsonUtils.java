/*
 * Parses response text into a Gson JsonObject; malformed JSON or a non-object top level throws.
 */
package com.calleto.androidgzz.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GsonUtils {

    // 把返回的 json 文本转成 JsonObject
    public static JsonObject structureGson(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
