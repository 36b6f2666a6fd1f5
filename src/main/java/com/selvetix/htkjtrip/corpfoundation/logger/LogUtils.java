/*
 * Static entry point to the logging code. The logD, logE, logI, logV and logW overloads forward to
 * CorpLog only in a debuggable build, filling in an empty tag or message where an overload leaves
 * one out. buildLog creates a LogInfo with prefixed platform, session, type, device and version
 * tags. uploadLog sends one such record as JSON through the shared HTTP client, and
 * saveExceptionLog stores exception records as a single JSON string in shared preferences, with
 * one write running at a time. CorpContextHolder must already hold a context when this class
 * loads, because the static initializer calls getCacheDir on it.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.Env;
import com.selvetix.htkjtrip.corpfoundation.http.HttpClientCallBack;
import com.selvetix.htkjtrip.corpfoundation.http.TravelHTTPClient;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public final class LogUtils {

    private static final String DEFAULT_TAG = "";
    private static final String DEFAULT_MSG = "";

    /**
     * These values match the android.util.Log priority constants.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    private static final int DISABLE = 1024;

    private static final int LOGS_PER_REQUEST = 10;

    private static final String KEY_LOG_NAME = "log_name";
    private static final String KEY_LOG_UPLOADED = "log_uploaded";
    private static final String PREF_LOG_UPLOADED = "pref_log_uploaded";
    private static final SharedPreferences pref_log_uploaded =
            SharedPreferenceUtils.getSharedPreferences(PREF_LOG_UPLOADED, Context.MODE_PRIVATE);
    private static final String LOG_FILE_NAME = "ct.log";
    //cache dir: "/data/user/0/package/cache"
    public static final String LOG_PATH = CorpContextHolder.getContext().getCacheDir() + "/" + LOG_FILE_NAME;
    private static final String LOG_DIVIDER = "|¶|";
    private static final String LOG_NEWLINE = "\n";


    /**
     * Flag and lock that serialize writes of the log to shared preferences.
     */
    private static BOOL isLoggable = new BOOL(true);
    /**
     * Read once from Env.isDebug at class load. When it is false, every logX call does nothing.
     */
    private static boolean isDebuggable = Env.isDebug;
    private static volatile boolean isUploadFailed = false;

    /**
     * Overloads without a tag use DEFAULT_TAG, and those taking only a throwable also pass
     * DEFAULT_MSG.
     */
    public static void logD(String msg) {
        if (isDebuggable) {
            CorpLog.d(DEFAULT_TAG, msg);
        }
    }

    public static void logE(String msg) {
        if (isDebuggable) {
            CorpLog.e(DEFAULT_TAG, msg);
        }
    }

    public static void logI(String msg) {
        if (isDebuggable) {
            CorpLog.i(DEFAULT_TAG, msg);
        }
    }

    public static void logV(String msg) {
        if (isDebuggable) {
            CorpLog.v(DEFAULT_TAG, msg);
        }
    }

    public static void logW(String msg) {
        if (isDebuggable) {
            CorpLog.w(DEFAULT_TAG, msg);
        }
    }

    public static void logD(String tag, String msg) {
        if (isDebuggable) {
            CorpLog.d(tag, msg);
        }
    }

    public static void logE(String tag, String msg) {
        if (isDebuggable) {
            CorpLog.e(tag, msg);
        }
    }

    public static void logI(String tag, String msg) {
        if (isDebuggable) {
            CorpLog.i(tag, msg);
        }
    }

    public static void logV(String tag, String msg) {
        if (isDebuggable) {
            CorpLog.v(tag, msg);
        }
    }

    public static void logW(String tag, String msg) {
        if (isDebuggable) {
            CorpLog.w(tag, msg);
        }
    }

    public static void logD(String tag, String msg, Throwable tr) {
        if (isDebuggable) {
            CorpLog.d(tag, msg, tr);
        }
    }

    public static void logE(String tag, String msg, Throwable tr) {
        if (isDebuggable) {
            CorpLog.e(tag, msg, tr);
        }
    }

    public static void logI(String tag, String msg, Throwable tr) {
        if (isDebuggable) {
            CorpLog.i(tag, msg, tr);
        }
    }

    public static void logV(String tag, String msg, Throwable tr) {
        if (isDebuggable) {
            CorpLog.v(tag, msg, tr);
        }
    }

    public static void logW(String tag, String msg, Throwable tr) {
        if (isDebuggable) {
            CorpLog.w(tag, msg, tr);
        }
    }

    public static void logD(Throwable tr) {
        if (isDebuggable) {
            CorpLog.d(DEFAULT_TAG, DEFAULT_MSG, tr);
        }
    }

    public static void logE(String msg, Throwable tr) {
        if (isDebuggable) {
            CorpLog.e(DEFAULT_TAG, msg, tr);
        }
    }

    public static void logI(Throwable tr) {
        if (isDebuggable) {
            CorpLog.i(DEFAULT_TAG, DEFAULT_MSG, tr);
        }
    }

    public static void logV(Throwable tr) {
        if (isDebuggable) {
            CorpLog.v(DEFAULT_TAG, DEFAULT_MSG, tr);
        }
    }

    public static void logW(Throwable tr) {
        if (isDebuggable) {
            CorpLog.w(DEFAULT_TAG, DEFAULT_MSG, tr);
        }
    }

    public static void logE(Throwable tr) {
        if (isDebuggable) {
            CorpLog.e(DEFAULT_TAG, DEFAULT_MSG, tr);
        }
    }

    /**
     * Each tag carries a short prefix before its value; for example, the type tag of a
     * Type.MESSAGE record is "LT|Message". level holds the Level id as text, such as "3" for
     * ERROR.
     */
    public static LogInfo buildLog(LogInfo.Level level, LogInfo.Type type, String title, String value) {
        LogInfo logInfo = new LogInfo();
        logInfo.setLevel(level.toString());
        logInfo.setTag_platform("P|" + "Android");
        logInfo.setTag_session("LS|" + Config.LOG_SESSION);
        logInfo.setTag_type("LT|" + type.toString());
        logInfo.setTag_device("U|" + DeviceUtils.getDevice());
        logInfo.setTag_v("V|" + DeviceUtils.getVersionName());
        logInfo.setTitle(title);
        logInfo.setValue(value);
        return logInfo;
    }

    /**
     * The flag works as a hand-made mutex: a caller waits while another write is in progress,
     * claims the flag, writes outside both synchronized blocks, then releases the flag and wakes
     * every waiter. An interrupted wait returns without writing. Each call overwrites the same
     * key, so only the latest record is kept, and a null record stores an empty string.
     */
    public static void log2SharedPref(LogInfo logInfo) {
        synchronized (isLoggable) {
            while (!isLoggable.Val()) {
                try {
                    isLoggable.wait();
                } catch (InterruptedException e) {
                    //handle wait interrupted.
                    return;
                }
            }
            // Set inside the same lock as the check, so two callers cannot both see true and write
            // at the same time.
            isLoggable.Val(false);
        }

        if (logInfo == null) {
            SharedPreferenceUtils.putString(LogUtils.KEY_LOG_NAME, "");
        } else {
            Gson gson = new Gson();
            SharedPreferenceUtils.putString(LogUtils.KEY_LOG_NAME, gson.toJson(logInfo));
        }

        // Releasing the flag and calling notifyAll let each waiter recheck it; one of them then
        // claims the flag.
        synchronized (isLoggable) {
            isLoggable.Val(true);
            isLoggable.notifyAll();
        }
    }

    /**
     * The body holds level as an int parsed from the Level id, tags as the comma-joined toString,
     * and the title and value. level must be numeric text, as buildLog sets it, because parseInt
     * throws otherwise. If a put fails, the exception is printed and the partly filled object is
     * still sent. The request runs asynchronously, and its outcome goes to the callback.
     */
    public static void uploadLog(LogInfo logInfo, HttpClientCallBack httpClientCallBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", Integer.parseInt(logInfo.getLevel()));
            jsonObject.put("tags", logInfo.toString());
            jsonObject.put("title", logInfo.getTitle());
            jsonObject.put("value", logInfo.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<ResponseBody> call = TravelHTTPClient.getInstance().getRetrofit().create(LogService.class).uploadLog(requestBody);
        TravelHTTPClient.getInstance().asyncRequestCommonResp(call, httpClientCallBack);
    }

    /**
     * Runs saveExceptionLog on CorpTaskDispatcher's log queue, so the caller does not wait on the
     * preferences write or on the guard in log2SharedPref.
     */
    public static void saveExceptionLogAsync(final LogInfo logInfo) {
        CorpTaskDispatcher.runLogQueue(new Runnable() {
            @Override
            public void run() {
                saveExceptionLog(logInfo);
            }
        });
    }

    /**
     * Nothing goes over the network here. The entry is saved only when tag_type is the one
     * buildLog gives an exception ("LT|Exception"), and tag_type must not be null.
     */
    public static void saveExceptionLog(LogInfo logInfo) {
        if (logInfo.getTag_type().equals("LT|" + LogInfo.Type.EXCEPTION.toString())) {
            log2SharedPref(logInfo);
        }
    }

}
