/*
 * Builds the native handlers behind web-bridge calls: each public static factory returns a fresh
 * anonymous MessageHandler whose execute() first calls super.execute() and then answers through
 * finishHandler with a ResponseStatusCode and optional data. Handlers that must wait for the user
 * or another app return null from execute() and call finishHandler later from a listener: a
 * contact picker, a permission prompt, a payment callback or an SMS event. Several of them also
 * drop their own entry from the Leoma handler map by name once done. The SMS flow shares static
 * state: smsHandlers holds the waiting handler, and the singleton instance is the EventBus
 * subscriber whose onSmsEvent completes it.
 */
package com.selvetix.htkjtrip.model.handler;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.htkjtrip.corpfoundation.permission.PermissionUtil;
import com.selvetix.htkjtrip.corpfoundation.permission.RationaleType;
import com.selvetix.htkjtrip.corpfoundation.ui.IOSConfirm;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.leoma.WebViewOperationDelegate;
import com.selvetix.htkjtrip.model.dto.Contact;
import com.selvetix.htkjtrip.model.protocol.OnPayFinishListener;
import com.selvetix.htkjtrip.model.protocol.OnPickListener;
import com.selvetix.htkjtrip.model.share.AlipayApi;
import com.selvetix.htkjtrip.model.share.ShareOpenApp;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.qq.QQApi;
import com.selvetix.htkjtrip.share.wechat.WeChatApi;
import com.selvetix.htkjtrip.share.weibo.WeiboApi;
import com.selvetix.htkjtrip.share.wxwork.WXWorkApi;
import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.BadgeUtils;
import com.selvetix.htkjtrip.util.DialogUtils;
import com.selvetix.htkjtrip.util.sms.SmsEventMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.travel.crec.android.R;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Business {
    /**
     * Written by sms_content and emptied by onSmsEvent or the timeout runnable; at most one entry
     * remains after each sms_content call because the map is cleared before the put.
     */
    public static final Map<String, MessageHandler> smsHandlers = new ConcurrentHashMap<>();
    /**
     * 5 * 60 * 1000 = 300000 ms, so a waiting SMS request is cancelled after five minutes without
     * a matching event.
     */
    private static final long SMS_TIMEOUT_MS = 5 * 60 * 1000;
    /**
     * Only instance of the class; onSmsEvent is an instance method, so this object is what
     * sms_content registers with EventBus.
     */
    private static final Business instance = new Business();
    private static boolean isReceiverRegistered;

    /**
     * Answers Success at once with a fixed message and does no other work.
     */
    public static MessageHandler otp_ready() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                return finishHandler(ResponseStatusCode.Success, "OTP listener ready");
            }
        };
    }

    /**
     * Same immediate Success as otp_ready, with the closing text.
     */
    public static MessageHandler otp_close() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                return finishHandler(ResponseStatusCode.Success, "OTP listener closed");
            }
        };
    }


    /**
     * Lets the page pick one phone contact. With READ_CONTACTS and READ_PHONE_STATE both held, it
     * opens the system picker at once; otherwise it prompts for both, unless Leoma already records
     * either as checked, in which case it answers Deny without prompting. Paths that open the
     * picker or the prompt return null and answer later.
     */
    public static MessageHandler system_contacts() {
        CorpLog.d("测试进入方法","!1");
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();

                if (AppUtils.checkPermission(Manifest.permission.READ_CONTACTS) && AppUtils.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                    Activity currentActivity = CorpEngine.currentActivity();
                    if (currentActivity instanceof BaseCorpActivity) {
                        // The picker result is requested under REQUEST_DEVICE_CONTACTS, and the
                        // listener set just below is how this handler hears the outcome.
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        currentActivity.startActivityForResult(intent, BaseCorpActivity.REQUEST_DEVICE_CONTACTS);
                        ((BaseCorpActivity) currentActivity).setPickListener(new OnPickListener() {
                            @Override
                            public void onPickCancel() {
                                finishHandler(ResponseStatusCode.Cancel, null);
                            }

                            @Override
                            public void onPickFinish(Contact contact) {
                                // A completed pick removes the handler from Leoma's map by its
                                // bridge name before sending the Contact as data; a cancel answers
                                // without removing it.
                                Leoma.getInstance().removeHandlerFromMap("Business.system_contacts");
                                finishHandler(ResponseStatusCode.Success, contact);
                            }
                        });

                        return null;
                    }
                } else {
                       // Either permission being recorded as checked means the prompt below has
                       // already run once, since its callback records both; answering Deny here
                       // avoids prompting again.
                       if (Leoma.getInstance().isPermissionChecked(Manifest.permission.READ_CONTACTS) || Leoma.getInstance().isPermissionChecked(Manifest.permission.READ_PHONE_STATE)) {
                        finishHandler(ResponseStatusCode.Deny, null);
                        return null;
                    }
                    final Activity currentActivity = CorpEngine.currentActivity();
                    if (currentActivity instanceof BaseCorpActivity) {

                        // Requests both permissions together with the contacts rationale; the
                        // callback repeats the picker flow when granted and answers Deny
                        // otherwise.
                        PermissionUtil.requestPermissions(CorpEngine.currentActivity(), new IPermissionCallBack() {
                            @Override
                            public void onPermissionsGranted(boolean granted,
                                                             List<String> deniedPermissions) {
                                CorpLog.e("onPermissionsGranted", "" + granted);
                                if (granted) {
                                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                    currentActivity.startActivityForResult(intent, BaseCorpActivity.REQUEST_DEVICE_CONTACTS);
                                    ((BaseCorpActivity) currentActivity).setPickListener(new OnPickListener() {
                                        @Override
                                        public void onPickCancel() {
                                            finishHandler(ResponseStatusCode.Cancel, null);
                                        }

                                        @Override
                                        public void onPickFinish(Contact contact) {
                                            Leoma.getInstance().removeHandlerFromMap("Business.system_contacts");
                                            finishHandler(ResponseStatusCode.Success, contact);
                                        }
                                    });
                                } else {
                                    finishHandler(ResponseStatusCode.Deny, null);
                                }
                                // Recorded whatever the outcome, so a later call that still lacks
                                // permission goes straight to Deny at the check above instead of
                                // prompting.
                                Leoma.getInstance().addCheckedPermission(Manifest.permission.READ_CONTACTS);
                                Leoma.getInstance().addCheckedPermission(Manifest.permission.READ_PHONE_STATE);
                            }
                        }, new RationaleType[]{RationaleType.CONTACTS}, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE});
                        return null;
                    }
                }
                // Reached only when the current activity is not a BaseCorpActivity, since the
                // picker and its listener need one.
                finishHandler(ResponseStatusCode.Fail, null);
                return null;
            }
        };
    }


    /**
     * Calls super.execute() and returns null; it makes no finishHandler call itself.
     */
    public static MessageHandler device_contacts() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                return null;
            }
        };
    }


    /**
     * Answers Success with whether Alipay is installed as a boolean; the status is Success in both
     * cases, so the page reads the data, not the status.
     */
    public static MessageHandler alipay_is_installed() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                boolean is_installed = AlipayApi.generate(CorpContextHolder.getContext()).isInstalled();
                // When missing, a non-cancelable confirm dialog is shown on the top activity
                // before the answer is sent; any error while building it is printed and the answer
                // still goes out.
                if (!is_installed) {
                    try {
                        Activity topActivity = ActivityStack.Instance().curr();
                        IOSConfirm.Builder ioSConfirm = new IOSConfirm.Builder(topActivity);
                        ioSConfirm.setMessage(MyContextWrapper.getContextWrapper().getString(R.string.tips_install_alipay));
                        ioSConfirm.setPositiveButton(MyContextWrapper.getContextWrapper().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("https://d.alipay.com");
                                // FLAG_ACTIVITY_NEW_TASK lets this start work from a context that
                                // is not an Activity; the page opens in whatever app handles
                                // ACTION_VIEW for that Uri.
                                CorpContextHolder.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                dialog.dismiss();
                            }
                        });
                        ioSConfirm.setNegativeButton(MyContextWrapper.getContextWrapper().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog create = ioSConfirm.createConfirm();
                        // With cancel disabled, the back key and outside taps do not close it;
                        // only the two buttons dismiss it.
                        create.setCancelable(false);
                        create.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return finishHandler(ResponseStatusCode.Success, is_installed);
            }
        };
    }

    /**
     * Posts the exit confirm dialog for the current activity to the UI thread and returns null; no
     * finishHandler call is made here, so the page gets no answer from this handler.
     */
    public static MessageHandler app_terminate() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showConfirmExitAppDialog(CorpEngine.currentActivity());
                    }
                });
                return null;
            }
        };
    }

    /**
     * Starts an Alipay payment from sign, signType and orderDetail in the request data. Missing
     * data, sign or orderDetail answers Illegal with false at once; otherwise execute returns null
     * and the pay listener answers later. Any exception on the way answers Error with false.
     */
    public static MessageHandler alipay_deal() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                try {
                    // Called with the app context ahead of the no-argument generate() that is used
                    // for pay below.
                    AlipayApi.generate(CorpConfig.appContext);
                    if (interactionData == null) {
                        return finishHandler(ResponseStatusCode.Illegal, false);
                    }
                    // The data goes through JsonUtils.toJson and back into a Gson JsonObject so
                    // the keys can be read whatever type getData() returns.
                    JsonObject jsonObject = new JsonParser().parse(JsonUtils.toJson(interactionData.getData())).getAsJsonObject();
                    String sign = null;
                    if (jsonObject.has("sign")) {
                        sign = jsonObject.get("sign").getAsString();
                    }
                    String signType = null;
                    if (jsonObject.has("signType")) {
                        signType = jsonObject.get("signType").getAsString();
                    }

                    String orderDetail = null;
                    if (jsonObject.has("orderDetail")) {
                        orderDetail = jsonObject.get("orderDetail").getAsString();
                    }

                    // A missing signType defaults to RSA; sign and orderDetail have no default.
                    if (signType == null) {
                        signType = "RSA";
                    }
                    if (sign == null || orderDetail == null) {
                        return finishHandler(ResponseStatusCode.Illegal, false);
                    }
                    // Called only after every early return, right before the payment starts; paths
                    // that end with an immediate finishHandler skip it.
                    prepareAsyncExecute();
                    // The sign is URL-encoded and every '+' left afterwards (URLEncoder writes
                    // spaces as '+') becomes %2B. Example: orderDetail a=1, sign x y and signType
                    // RSA give a=1&sign="x%2By"&sign_type="RSA".
                    String orderInfo = (orderDetail + "&sign=\"" + URLEncoder.encode(sign, "utf-8").replace("+", "%2B") + "\"&sign_type=\"" + signType + "\"");

                    AlipayApi.generate().pay(orderInfo,
                            new OnPayFinishListener() {
                                @Override
                                public void finishWithResult(String resultCode) {
                                    // The handler is removed from Leoma's map before answering.
                                    // Result codes map as follows: 9000 to Success with true; 8000
                                    // and 6004 to Error, 6001 to Cancel, and anything else, null
                                    // included, to Fail, all with false.
                                    Leoma.getInstance().removeHandlerFromMap("Business.alipay_deal");
                                    ResponseStatusCode status;
                                    Boolean isSuccess;
                                    if (TextUtils.equals(resultCode, "9000")) {
                                        status = ResponseStatusCode.Success;
                                        isSuccess = true;
                                    } else {
                                        if (TextUtils.equals(resultCode, "8000")) {
                                            status = ResponseStatusCode.Error;
                                        } else if (TextUtils.equals(resultCode, "6004")) {
                                            status = ResponseStatusCode.Error;
                                        } else if (TextUtils.equals(resultCode, "6001")) {
                                            status = ResponseStatusCode.Cancel;
                                        } else {
                                            status = ResponseStatusCode.Fail;
                                        }
                                        isSuccess = false;
                                    }
                                    finishHandler(status, isSuccess);
                                }
                            });
                    return null;
                } catch (Exception e) {
                    // After this answer, execution falls through to the final return null.
                    finishHandler(ResponseStatusCode.Error, false);
                    e.printStackTrace();
                }
                return null;

            }
        };
    }

    /**
     * Calls the page function named by callback as callback(0,2,"message"); with callback cb and
     * message m the script is cb(0,2,"m"). A null message becomes empty, and a null or empty
     * callback sends nothing.
     */
    private static void onAppNotInstalled(WebViewOperationDelegate wv, String message, String callback) {
        if (message == null) {
            message = "";
        }
        if (!TextUtils.isEmpty(callback)) {
            String executeJSStr = callback + "(" + 0 + "," + 2 + ",\"" + message + "\")";
            wv.executeJS(executeJSStr, null);
        }
    }

    /**
     * Either opens a share platform's app or shares content, depending on whether the request
     * carries any image, info or url. Data without a platform key answers Error and a
     * JSONException answers Fail; otherwise the answer is Success as soon as the share or app
     * launch has been started, without waiting for the share result.
     */
    public static MessageHandler platform_share() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                try {
                    JSONObject jsonObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                    if (!jsonObject.has("platform")) {
                        return finishHandler(ResponseStatusCode.Error, null);
                    }
                    ShareOpenApp shareOpenApp = JsonUtils.fromJson(jsonObject.toString(), ShareOpenApp.class);
                    // All three empty means there is nothing to share, so only the app is opened:
                    // platforms 0 and 2 open WeChat, 6 WXWork, 1 Weibo with its errors printed,
                    // and 3 QQ; any other code opens nothing but still removes the handler.
                    if (TextUtils.isEmpty(shareOpenApp.getShareImg())
                            && TextUtils.isEmpty(shareOpenApp.getShareInfo())
                            && TextUtils.isEmpty(shareOpenApp.getShareUrl())) {
                        switch (shareOpenApp.getPlatform()) {
                            case 0: {
                                WeChatApi.generate(CorpEngine.currentActivity()).openAPP();
                                break;
                            }
                            case 6: {
                                WXWorkApi.generate(CorpEngine.currentActivity()).openAPP();
                                break;
                            }
                            case 2: {
                                WeChatApi.generate(CorpEngine.currentActivity()).openAPP();
                                break;
                            }
                            case 1: {
                                try {
                                    WeiboApi.generate(CorpEngine.currentActivity()).openApp();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            case 3: {
                                QQApi.generate(CorpEngine.currentActivity()).openAPP();
                                break;
                            }
                        }
                        Leoma.getInstance().removeHandlerFromMap("Business.platform_share");
                    } else {

                        // ShareModel takes title, info, url and image in that order; the result
                        // listener only removes the handler and sends nothing to the page.
                        new ShareManager(CorpEngine.currentActivity()).doOneShare(new ShareModel(shareOpenApp.getShareTitle(), shareOpenApp.getShareInfo(), shareOpenApp.getShareUrl(), shareOpenApp.getShareImg()), shareOpenApp.getShareType(), new ShareManager.CTShareResultListener() {
                            @Override
                            public void onShareResultBlock(ShareResult result, ShareType type, String message) {
                                Leoma.getInstance().removeHandlerFromMap("Business.platform_share");
                            }
                        });
                        // For platform 1 the handler is also removed right away, not only in the
                        // result listener.
                        if (shareOpenApp.getPlatform() == 1) {
                            Leoma.getInstance().removeHandlerFromMap("Business.platform_share");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return finishHandler(ResponseStatusCode.Fail, null);
                }
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Sets the launcher badge only when Build.MANUFACTURER equals HUAWEI ignoring case; other
     * brands just get Success.
     */
    public static MessageHandler unhandle_order_count() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String brand = Build.MANUFACTURER;
                if (!brand.equalsIgnoreCase("Xiaomi") && brand.equalsIgnoreCase("HUAWEI")) {
                    // The data must be a Double for this cast; (int) drops any fraction, so 3.0
                    // gives a badge of 3 and 2.9 gives 2.
                    double data = (double) interactionData.getData();
                    BadgeUtils.setHWBadge((int) data);
                }
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    private static boolean isShow = false;

    /**
     * Opens the request data as a URL through a browser chooser in a new task; null or empty data
     * answers Illegal and opens nothing.
     */
    public static MessageHandler open_url() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String url = interactionData.getData() == null ? null : interactionData.getData().toString();
                ResponseStatusCode status;
                if (TextUtils.isEmpty(url)) {
                    status = ResponseStatusCode.Illegal;
                } else {
                    status = ResponseStatusCode.Success;
                    // A value already starting with http, https included, is used as is; anything
                    // else is prefixed with the scheme of CorpEngine.homeLocation(), so a/b
                    // becomes that scheme followed by ://a/b.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        url = CorpEngine.homeLocation().getScheme() + "://" + url;
                    }

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // FLAG_ACTIVITY_NEW_TASK is needed because the chooser is started from the app
                    // context rather than an Activity.
                    CorpConfig.appContext.startActivity(Intent.createChooser(intent, "请选择浏览器").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return finishHandler(status, null);
            }
        };
    }

    private static boolean isOtpReceiverRegistered = false;
    private static BroadcastReceiver otpReceiverInstance = null;

    /**
     * Waits for the code from the next incoming SMS and returns it as the data of a Success
     * answer, or answers Cancel after SMS_TIMEOUT_MS. Without RECEIVE_SMS it first asks for that
     * permission.
     */
    public static MessageHandler sms_content() {
        return new MessageHandler() {
            // Per-handler state: the pending timeout and the callback id it guards.
            private Runnable timeoutRunnable;
            private String callbackId;

            @Override
            public Object execute() {
                super.execute();
                // SMS reach SmsReceiver only with RECEIVE_SMS.
                if (!AppUtils.checkPermission(Manifest.permission.RECEIVE_SMS)) {
                    PermissionUtil.requestPermissions(CorpEngine.currentActivity(), new IPermissionCallBack() {
                        @Override
                        public void onPermissionsGranted(boolean granted, List<String> deniedPermissions) {
                            if (granted) {
                                // Granting sends the same interactionData and webView through the
                                // Leoma dispatcher, so the request goes through dispatch again now
                                // that the permission is held.
                                Leoma.getInstance().LeomaInterActionDispatcher(interactionData, webView);
                            } else {
                                finishHandler(ResponseStatusCode.Deny, null);
                            }
                        }
                    }, new RationaleType[]{RationaleType.SMS}, new String[]{Manifest.permission.RECEIVE_SMS});
                    return null;
                }
                // The code of the next SMS answers through onSmsEvent, else Cancel after SMS_TIMEOUT_MS;
                // a new call replaces one still waiting.
                smsHandlers.clear();
                CorpContextHolder.getUIHandler().removeCallbacks(timeoutRunnable);
                callbackId = interactionData.getCallBack();
                smsHandlers.put(callbackId, this);
                // EventBus.register throws when the subscriber is already registered, so this
                // check is what lets every call reach this point safely.
                if (!EventBus.getDefault().isRegistered(instance)) {
                    EventBus.getDefault().register(instance);
                }
                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Cancel is sent only if the entry for callbackId is still present, so
                        // once onSmsEvent has removed it the timeout does nothing, and the event
                        // and the timeout cannot both answer.
                        if (smsHandlers.remove(callbackId) != null) {
                            finishHandler(ResponseStatusCode.Cancel, null);
                        }
                    }
                };
                CorpContextHolder.getUIHandler().postDelayed(timeoutRunnable, SMS_TIMEOUT_MS);
                return null;
            }
        };
    }

    /**
     * Runs on the main thread for each posted SmsEventMessage and answers the handler waiting
     * under the message's callback id with Success and the message content as data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSmsEvent(SmsEventMessage smsEventMessage) {
        String callbackId = smsEventMessage.getCallbackId();
        String parsedCode = smsEventMessage.getContent();

        if (callbackId == null || !smsHandlers.containsKey(callbackId)) {
            return; // 未注册或已处理，忽略
        }

        // remove both takes and returns the handler, so it is answered at most once; the null
        // check covers the timeout removing it between containsKey and this line.
        MessageHandler handler = smsHandlers.remove(callbackId);
        if (null != handler) {
            handler.finishHandler(ResponseStatusCode.Success, parsedCode);
        }
    }

}
