/*
 * Factories for message handlers that a web page reaches through the Leoma dispatcher. Each
 * factory returns a new MessageHandler whose execute reads interactionData and replies through
 * finishHandler. Persistent key/value data is kept as one JSON string under the key
 * "NativeStorage" in the "NativeStorage" preferences file. storage_set merges keys into it,
 * storage_get reads one key and storage_delete removes keys or clears the file. Session values
 * live only in the static in-memory map and go away with the process. The static helpers route
 * native callers through the same dispatcher, so their reads and writes take the handler paths.
 */
package com.selvetix.htkjtrip.model.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.SharedPreferenceUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.leoma.model.JsNativeBaseBean;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;
import com.selvetix.htkjtrip.model.http.HttpApis;
import com.selvetix.htkjtrip.util.CookieUtils;
import com.selvetix.htkjtrip.util.Utils;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeStorage {

    /**
     * Session key whose value getSwitchTag reads; a page sets it through session_set.
     */
    private static final String SWITCH_WEBVIEW_LOADING_TAG = "switch_webcontent_loading";
    /**
     * Process-wide session store shared by session_set, session_get, session_delete and
     * getSwitchTag. Values are whatever JSONObject.get returned: strings, numbers, booleans,
     * JSONObject or JSONArray.
     */
    public static Map<String, Object> sessions = new HashMap<String, Object>();

    public static MessageHandler native_value_set(){
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // The payload is serialized back to a JSON string so org.json can parse it
                // whatever type the dispatcher delivered.
                String data = JsonUtils.toJson(interactionData.getData());
                if (TextUtils.isEmpty(data)) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                try {
                    SharedPreferences preferences =
                            CorpConfig.appContext.getSharedPreferences("NativeValueSet", Context.MODE_PRIVATE);
                    JSONObject jsonObject = new JSONObject(data);
                    // optString returns "" when corpId is missing, so an empty value is written
                    // rather than the key being skipped.
                    String corpId = jsonObject.optString("corpId");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("corpId", corpId);
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSON parse failure is only logged and the reply is still Success.
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Turns each top-level key of the payload into a cookie set across the whole site, for example
     * {"a":"1","b":"2"} sets cookies a=1 and b=2.
     */
    public static MessageHandler cookie_append() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String data = JsonUtils.toJson(interactionData.getData());
                if (TextUtils.isEmpty(data)) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optString turns non-string values into their string form, so a number 5
                        // becomes the cookie value "5".
                        CookieUtils.setCookieToFullSite(key, jsonObject.optString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Handles only the "token" field. A real token is stored natively and bound for push; an empty
     * token clears it. A payload without "token" still replies Success.
     */
    public static MessageHandler cookie_modify() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                try {
                    JSONObject jsonObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                    CorpLog.d("modify", "cookie modify");
                    if (jsonObject.has("token")) {
                        String token = jsonObject.optString("token");
                        // The literal string "null" counts as empty, since a JavaScript null can
                        // arrive serialized this way.
                        if (TextUtils.isEmpty(token) || token.equals("null")) {
                            CookieUtils.removeCookie("token", "");
                        } else {
                            CookieUtils.removeCookie("token", token);
                            // Goes through the dispatcher to storage_set, so the token is merged
                            // into the persisted JSON like any page write.
                            setValueToStorage("token", token);
                            HttpApis.bindPushToken(token);
                        }
                        return finishHandler(ResponseStatusCode.Success, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when "token" is absent or parsing failed; both report Success.
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Merges the top-level keys of the payload into the persisted JSON. Example: stored
     * {"a":1,"b":2} plus incoming {"b":3,"c":4} gives {"a":1,"b":3,"c":4}. Existing keys are
     * overwritten, nested objects are replaced whole, and the reply is always null.
     */
    public static MessageHandler storage_set() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                synchronized (this) {
                    String data;
                    // A JSONObject, as sent by setValueToStorage, is already JSON and only needs
                    // toString; any other type is serialized through JsonUtils.
                    if (interactionData.getData() instanceof JSONObject) {
                        data = interactionData.getData().toString();
                    } else {
                        data = JsonUtils.toJson(interactionData.getData());
                    }
                    if (TextUtils.isEmpty(data)) {
                        return null;
                    }

                    try {
                        CorpLog.e("native storage", "storage set");
                        JSONObject jsonObject = new JSONObject(data);
                        SharedPreferences pref = CorpConfig.appContext.getSharedPreferences("NativeStorage", Context.MODE_MULTI_PROCESS);
                        String inJson = pref.getString("NativeStorage", "");
                        SharedPreferences.Editor editor;
                        // With nothing stored yet, the incoming JSON text is written as it is,
                        // with no merge.
                        if (TextUtils.isEmpty(inJson)) {
                            editor = pref.edit();
                            editor.putString("NativeStorage", data);
                            CorpLog.d("native_set", "updated");
                        } else {
                            JSONObject iteratorJsonObject = new JSONObject(inJson);
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                // jsonObject.get keeps the value's JSON type, so numbers and
                                // nested objects stay typed inside the merged document.
                                iteratorJsonObject.put(key, jsonObject.get(key));
                            }
                            editor = pref.edit();
                            editor.putString("NativeStorage", iteratorJsonObject.toString());
                            CorpLog.d("native_set", "updated");
                        }
                        editor.apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        };
    }

    /**
     * Removes the listed keys from the persisted JSON. A null or empty list clears every entry in
     * the "NativeStorage" preferences file. commit writes synchronously, so the change is on disk
     * before execute returns null.
     */
    public static MessageHandler storage_delete() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                synchronized (this) {
                    SharedPreferences pref = CorpConfig.appContext.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
                    // The payload is expected to be a list of key strings; any other type makes
                    // this cast throw.
                    ArrayList<String> data = (ArrayList<String>) interactionData.getData();
                    if (data == null || data.size() == 0) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.clear();
                        editor.commit();
                    } else {
                        String inJson = pref.getString("NativeStorage", "");
                        if (!TextUtils.isEmpty(inJson)) {
                            try {
                                JSONObject iteratorJsonObject = new JSONObject(inJson);
                                // Keys that are not stored are skipped, so repeated or unknown
                                // keys do nothing.
                                for (String key : data) {
                                    if (iteratorJsonObject.has(key)) {
                                        iteratorJsonObject.remove(key);
                                    }
                                }
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("NativeStorage", iteratorJsonObject.toString());
                                CorpLog.d("native_delete", "updated");
                                editor.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return null;
            }
        };
    }

    /**
     * Returns the stored value for one key. The key "language" is answered from the app settings
     * instead of the store. Replies are Fail when nothing is stored or the key is absent, and
     * Error on any exception, including a stored value of the wrong type.
     */
    public static MessageHandler storage_get() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                synchronized (this) {
                    // The payload is the key itself as a plain string.
                    if (!interactionData.getData().equals("language")) {
                        SharedPreferences pref = CorpConfig.appContext.getSharedPreferences("NativeStorage", Context.MODE_MULTI_PROCESS);
                        String inJson = pref.getString("NativeStorage", "");
                        String key = (String) interactionData.getData();
                        if (!TextUtils.isEmpty(inJson)) {
                            try {
                                JSONObject iteratorJsonObject = new JSONObject(inJson);
                                if (iteratorJsonObject.has(key)) {
                                    // "travel" must be a numeric value of at least 4 characters
                                    if ((key.equals("travel"))) {
                                        String value = (String) iteratorJsonObject.get(key);
                                        // Example: "123" or "12a4" gives Fail, while "1234" passes
                                        // this check and falls through to the general return
                                        // below. A non-string value fails the cast and ends in the
                                        // Error reply.
                                        if (!Utils.isNumeric(value) || value.length() < 4) {
                                            value = (String) iteratorJsonObject.get(key);
                                            if (Utils.isNumeric(value) && value.length() >= 4) {
                                                return finishHandler(ResponseStatusCode.Success, value);
                                            } else {
                                                return finishHandler(ResponseStatusCode.Fail, null);
                                            }
                                        }
                                    }
                                    CorpLog.e("native storage", "storage get " + key);
                                    Object value = iteratorJsonObject.get(key);
                                    // Nested JSON is converted into a Gson JsonElement, so the
                                    // reply carries a structured object rather than org.json's
                                    // string form.
                                    if (value instanceof JSONObject || value instanceof JSONArray) {
                                        value = JsonParser.parseString(value.toString());
                                    }
                                    return finishHandler(ResponseStatusCode.Success, value);
                                } else {
                                    return finishHandler(ResponseStatusCode.Fail, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return finishHandler(ResponseStatusCode.Error, null);
                            }

                        }
                        // Reached when the "NativeStorage" entry is empty or missing.
                        return finishHandler(ResponseStatusCode.Fail, null);
                    } else {
                        // Prefers the app-chosen language and falls back to the system language.
                        // The reply is Success even when both are null.
                        String appLanguage = SharedPreferenceUtils.getString("app_language", null);
                        String sysLanguage = SharedPreferenceUtils.getString("sys_language", null);
                        String result = appLanguage;
                        if (appLanguage != null && sysLanguage != null) {
                            result = appLanguage;
                        } else if (appLanguage == null) {
                            result = sysLanguage;
                        }
                        return finishHandler(ResponseStatusCode.Success, result);
                    }
                }
            }
        };
    }


    /**
     * Writes one key by dispatching a synthetic storage_set interaction, so native writes share
     * the merge path and its locking with page writes. Example: ("token","abc") merges
     * {"token":"abc"} into the store.
     */
    public static void setValueToStorage(String key, String value) {
        try {
            LeomaInteractionBean interactionBean = new LeomaInteractionBean();
            interactionBean.setHandler("NativeStorage.storage_set");
            interactionBean.setInterAction(1);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            interactionBean.setData(jsonObject);
            // A null callback is passed, and the reply of storage_set is null anyway.
            Leoma.getInstance().LeomaInterActionDispatcher(interactionBean, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one key by dispatching storage_get. It expects the dispatcher to return the serialized
     * reply as a JSON string and parses it into JsNativeBaseBean. It returns the data's string
     * form, or null on Fail, Error or a missing value.
     */
    public static String getValueFromStorage(String key) {
        LeomaInteractionBean interactionBean = new LeomaInteractionBean();
        interactionBean.setHandler("NativeStorage.storage_get");
        interactionBean.setInterAction(1);
        interactionBean.setData(key);
        Object result = Leoma.getInstance().LeomaInterActionDispatcher(interactionBean, null);
        JsNativeBaseBean jsNativeBaseBean = JsonUtils.fromJson((String) result, JsNativeBaseBean.class);
        if (jsNativeBaseBean != null && jsNativeBaseBean.getData() != null) {
            return jsNativeBaseBean.getData().toString();
        }
        return null;
    }

    /**
     * A missing key gives null, and unboxing null throws, as does casting a non-Boolean. Both land
     * in the catch, so the result is true only when a real Boolean true is stored.
     */
    public static boolean getSwitchTag() {
        try {
            return (boolean) sessions.get(SWITCH_WEBVIEW_LOADING_TAG);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Copies each top-level key of the payload into the session map, overwriting earlier values. A
     * null payload is Illegal, and any exception is only logged. execute returns null in every
     * case except the Illegal one.
     */
    public static MessageHandler session_set() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                try {
                    Object data = interactionData.getData();
                    if (data == null) {
                        return finishHandler(ResponseStatusCode.Illegal, null);
                    }

                    // A string that is already valid JSON is used directly; serializing it again
                    // would turn it into a quoted JSON string that JSONObject cannot parse as an
                    // object.
                    String dataJson = (data instanceof String && JsonUtils.isJson((String) data)) ? (String) data : JsonUtils.toJson((interactionData.getData()));

                    JSONObject jsonObject = new JSONObject(dataJson);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        sessions.put(key, jsonObject.get(key));
                    }
                    finishHandler(ResponseStatusCode.Success, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

    }

    /**
     * Looks up one session key. A missing or empty key replies Success with null data. JSONObject
     * and JSONArray values are sent as their JSON text.
     */
    public static MessageHandler session_get() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String data = (String) interactionData.getData();
                Object result = null;
                if (!TextUtils.isEmpty(data) && sessions.containsKey(data)) {
                    result = sessions.get(data);
                }

                if (result instanceof JSONObject || result instanceof JSONArray) {
                    return finishHandler(ResponseStatusCode.Success, result.toString());
                }
                return finishHandler(ResponseStatusCode.Success, result);
            }
        };
    }

    /**
     * Mirrors storage_delete for the session map: a null or empty list clears every session value,
     * otherwise only the listed keys are removed.
     */
    public static MessageHandler session_delete() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                ArrayList<String> data = (ArrayList<String>) interactionData.getData();
                if (data == null || data.size() == 0) {
                    sessions.clear();
                } else {
                    for (String key : data) {
                        if (sessions.containsKey(key)) {
                            sessions.remove(key);
                        }
                    }
                }
                return null;
            }
        };
    }
}
