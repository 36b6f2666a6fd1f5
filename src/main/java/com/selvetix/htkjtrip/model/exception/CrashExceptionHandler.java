/*
 * Records uncaught crashes on disk and sends them to the server on a later run. init installs the
 * single instance as the default handler, keeps the previous handler and fixes the CrashLog folder
 * under the app's files directory. uncaughtException then turns the throwable into a text report,
 * logs it and, in debug builds, stores it in the local log database. It then writes the report as
 * a LogInfo to a millisecond-named file on a background thread before killing the process.
 * uploadCrashLog later reads those files back, posts each one and deletes the ones the server
 * accepted; the static folder path ties the writer and the uploader together, so init has to run
 * before either.
 */
package com.selvetix.htkjtrip.model.exception;

import android.content.Context;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.Env;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.logger.LogDbHelper;
import com.selvetix.htkjtrip.corpfoundation.logger.LogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.model.http.HttpApis;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 */

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Canonical class name, used as the log tag when the sleep before exit is interrupted.
     */
    private static final String TAG = CrashExceptionHandler.class.getCanonicalName();
    /**
     * Absolute path of the CrashLog folder; it is null until init runs, and it is static so the
     * crash writer and uploadCrashLog use the same folder.
     */
    private static String fileDir;
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //CrashHandler实例
    private static CrashExceptionHandler mCrashHandler;
    //程序的Context对象
    private Context mContext;

    /**
     * Private so that instances come only from getInstance.
     */
    private CrashExceptionHandler() {
    }

    public static String getFileDir() {
        return fileDir;
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashExceptionHandler getInstance() {
        // Created on the first call; later calls return the same object, so the state set by init
        // belongs to that one instance.
        if (mCrashHandler == null) {
            mCrashHandler = new CrashExceptionHandler();
        }
        return mCrashHandler;
    }

    /**
     * 自定义错误处理,收集错误信息并保存到本地.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean processException(Throwable ex) {
        // A null throwable is reported as not handled, which lets uncaughtException pass it on to
        // the previous handler if there was one.
        if (ex == null) {
            return false;
        }
        CorpLog.e("uncaughtException", ex.getMessage());
        CorpLog.e("uncaughtException", ex.getLocalizedMessage());
        StackTraceElement[] firstTrack = ex.getStackTrace();
        StringBuilder exceptionLogString = new StringBuilder();
        // Each frame adds its class name directly followed by its method name, then a space and a
        // newline, and line numbers are not recorded: a frame for method run in class com.a.B
        // gives "com.a.Brun ".
        for (StackTraceElement stackTraceElement : firstTrack) {
            String className = stackTraceElement.getClassName();
            String methodName = stackTraceElement.getMethodName();
            exceptionLogString.append(className).append(methodName).append(" ").append("\n");
        }
        // An empty message leaves only a line break after the crash label, and an empty trace
        // leaves nothing after the trace label.
        String crashLog = "\n" +
                "--------------------------------" + "\n\n" +
                "[程序崩溃]:" + (TextUtils.isEmpty(ex.getMessage()) ? "\n" : ex.getMessage() + "\n") +
                "调用栈:" + "\n" +
                (TextUtils.isEmpty(exceptionLogString.toString()) ? "" : exceptionLogString.toString());
        // The database copy is made only in debug builds, and its failure is swallowed so the file
        // write below still happens.
        if (Env.isDebug) {
            try {
                LogDbHelper.getInstance(mContext).insertLog("CRASH", crashLog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The file copy is written in every build, as a FATAL EXCEPTION entry whose value is the
        // report text.
        saveThrowableMessage(LogUtils.buildLog(LogInfo.Level.FATAL, LogInfo.Type.EXCEPTION, "", crashLog));
        return true;
    }

    private void saveThrowableMessage(LogInfo errorMessage) {
        // A report without text is dropped and no file is created for it.
        if (errorMessage == null || TextUtils.isEmpty(errorMessage.getValue())) {
            return;
        }
        File file = new File(fileDir);
        // The folder is created on demand; if it is missing and cannot be made, the report is not
        // written.
        if (file.exists() || file.mkdirs()) {
            writeStringToFile(errorMessage, file);
        }
    }

    private void writeStringToFile(final LogInfo errorMessage, final File file) {
        // The write runs on a new thread, so this returns at once; the sleep in uncaughtException
        // is what gives it time to finish before the process ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = new ByteArrayInputStream(IOUtils.readBytes(errorMessage));
                    // Each crash gets its own file, named by the current time in milliseconds
                    // followed by .txt.
                    fos = new FileOutputStream(new File(file, System.currentTimeMillis() + ".txt"));
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    CorpLog.e("程序出异常了", "写入本地文件成功：" + file.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Only the file stream is closed here; the input stream reads from an
                        // in-memory array.
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Call once with a Context before any crash. It sets the shared folder path and saves the
     * existing default handler before replacing it, so that handler can still be reached later.
     */
    public void init(Context context) {
        mContext = context;
        fileDir = mContext.getFilesDir().getAbsolutePath() + File.separator + "CrashLog";
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        /*保存日志操作*/
        boolean handler = processException(ex);
        // The previous handler is used only when processing declined the throwable, which happens
        // only for a null one; every other case ends with the process being killed.
        if (mDefaultHandler != null && !handler) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Waiting three seconds leaves time for the background file write and logging to
                // complete before the kill.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                CorpLog.e(TAG, "Error : ", e);
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }

    }

    /**
     * Sends each crash file that init's folder holds through HttpApis.uploadExceptionLog and
     * deletes it once sent; init must have run.
     */
    public void uploadCrashLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File[] fileArray = new File(getFileDir()).listFiles();
                // A missing folder or an empty one means there is nothing to send.
                if (IOUtils.isArrayEmpty(fileArray)) {
                    return;
                }
                for (File file : fileArray) {
                    // A file that cannot be read back as a LogInfo is skipped and left in place.
                    LogInfo loginfo = (LogInfo) IOUtils.readObjectFromSD(file.getAbsoluteFile());
                    if (loginfo != null) {
                        Map<String, String> params = new HashMap<>();
                        // Every upload is tagged with the EXCEPTION type whatever level the stored
                        // entry had; the entry's toString and its value fill the other two
                        // parameters.
                        params.put("level", LogInfo.Type.EXCEPTION.toString());
                        params.put("TagS", loginfo.toString());
                        params.put("value", loginfo.getValue());

                        // A file that could not be sent stays for the next start.
                        if (HttpApis.uploadExceptionLog(params) != null) {
                            file.delete();
                        }
                    }
                }
            }
        }).start();
    }
}
