package com.ctrip.ubt.mobile.util;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.protobuf.MapFieldEntry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns event payloads into the string maps and strings the records carry.
 */
public class TypeConvertUtil {

    private TypeConvertUtil() {
    }

    /**
     * null gives "", a string stays as it is, numbers, booleans and characters their text, and
     * anything else (maps, lists, objects) its JSON.
     */
    public static String objectToString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return String.valueOf(value);
        }
        return JSON.toJSONString(value);
    }

    /**
     * A trace payload as a string map: a map's entries, a JSON object text's or an object's
     * properties, each value made a string by objectToString. Any other value is kept whole
     * under "data"; null gives an empty map.
     */
    public static Map<String, String> objectConvertToJson(Object value) {
        Map<String, String> result = new HashMap<String, String>();
        if (value == null) {
            return result;
        }
        Object object = value;
        if (value instanceof String) {
            try {
                object = JSON.parseObject((String) value);
            } catch (Throwable t) {
                object = value;
            }
        } else if (!(value instanceof Map)) {
            object = JSON.toJSON(value);
        }
        if (object instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                result.put(String.valueOf(entry.getKey()), objectToString(entry.getValue()));
            }
        } else {
            result.put("data", objectToString(value));
        }
        return result;
    }

    /**
     * The key's value, or "" when the map or the value is missing.
     */
    public static String getValueFromTraceObjectMap(Map<String, String> map, String key) {
        if (map == null) {
            return "";
        }
        return StringUtil.formatNullString(map.get(key));
    }

    public static Map<String, String> hashMapConvert(Map<String, Object> map) {
        Map<String, String> result = new HashMap<String, String>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                result.put(entry.getKey(), objectToString(entry.getValue()));
            }
        }
        return result;
    }

    /**
     * The entries in their order; a null list gives an empty map.
     */
    public static Map<String, String> mapFieldEntryToMap(List<MapFieldEntry> entries) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (entries != null) {
            for (MapFieldEntry entry : entries) {
                result.put(entry.key, entry.value);
            }
        }
        return result;
    }
}
