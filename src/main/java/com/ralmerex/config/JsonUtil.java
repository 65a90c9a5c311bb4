package com.ralmerex.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ralmerex.model.Address;
import com.ralmerex.model.Attribute;
import com.ralmerex.model.Category;
import com.ralmerex.model.ResultData;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Turns API answers into models. An answer may come as JSON text, as an org.json object, or as
 * data that Gson has already parsed (ResultData.getData()); all three are read alike. Missing or
 * unreadable data gives null.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(Object json, Class<T> cls) {
        return parse(json, cls);
    }

    /**
     * The address list of a whole {success, data: [...]} answer; null unless it succeeded.
     */
    public static List<Address> parseAddressList(Object json) {
        ResultData result = fromJson(json, ResultData.class);
        if (result == null || !result.isSuccess()) {
            return null;
        }
        return parse(result.getData(), new TypeToken<List<Address>>() {
        }.getType());
    }

    /**
     * Attributes from the raw data of an answer or from its cached JSON text.
     */
    public static List<Attribute> parseAttributes(Object json) {
        return parse(json, new TypeToken<List<Attribute>>() {
        }.getType());
    }

    public static List<Category> parseCategories(String json) {
        return parse(json, new TypeToken<List<Category>>() {
        }.getType());
    }

    private static <T> T parse(Object json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            if (json instanceof String) {
                return gson.fromJson((String) json, type);
            }
            if (json instanceof JSONObject) {
                return gson.fromJson(json.toString(), type);
            }
            return gson.fromJson(gson.toJsonTree(json), type);
        } catch (JsonParseException e) {
            AppUtils.log("json>>>" + e);
            return null;
        }
    }
}
