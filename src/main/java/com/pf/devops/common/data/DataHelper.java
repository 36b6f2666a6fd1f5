package com.pf.devops.common.data;

import com.pf.devops.common.exception.InvalidDataException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Checks of event names and event properties before an event is stored.
 */
class DataHelper {

    /** A letter, '_' or '$' first, then letters, digits, '_' or '$'; at most 100 characters. */
    private static final Pattern KEY_PATTERN = Pattern.compile("^[a-zA-Z_$][a-zA-Z\\d_$]{0,99}$");

    private DataHelper() {
    }

    static void assertKey(String key) throws InvalidDataException {
        if (key == null || key.length() == 0) {
            throw new InvalidDataException("The key is empty.");
        }
        if (!KEY_PATTERN.matcher(key).matches()) {
            throw new InvalidDataException("The key '" + key + "' is invalid.");
        }
    }

    /**
     * Every key must pass assertKey and every value must be a string, number, boolean, date,
     * array or null; a nested object is refused. A null properties object passes.
     */
    static void assertPropertyTypes(JSONObject properties) throws InvalidDataException {
        if (properties == null) {
            return;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            assertKey(key);
            Object value = properties.opt(key);
            if (!(value == null || value == JSONObject.NULL || value instanceof String
                    || value instanceof Number || value instanceof Boolean
                    || value instanceof Date || value instanceof JSONArray)) {
                throw new InvalidDataException("The property value of '" + key + "' must be String, Number, Boolean, Date or JSONArray.");
            }
        }
    }
}
