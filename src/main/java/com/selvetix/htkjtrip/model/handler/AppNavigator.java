/*
 * Builds the message handlers behind the web page's frame and navigation calls. Each factory
 * method returns a new MessageHandler whose execute reads the call's data and answers with a
 * status through finishHandler. Most handlers put the data, whatever its type, into the shape they
 * need by writing it to JSON and reading it back as a model or JSONObject. Work on the shared
 * CorpBusinessNavigator and its loading web view is mostly posted to the UI thread with
 * CorpTaskDispatcher, so the status is returned before that work has run.
 */
package com.selvetix.htkjtrip.model.handler;

import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.leoma.model.FrameReady;
import com.selvetix.htkjtrip.leoma.model.InitFrame;
import com.selvetix.htkjtrip.leoma.model.WebViewLoadResultBean;
import com.selvetix.htkjtrip.model.event.NotifyLoadResultEvent;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AppNavigator {
    /* 初始化App框架 */
    public static MessageHandler init_frame() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() != null) {
                    // Data that is already an InitFrame is used as it is; anything else, such as a
                    // map parsed from the page's JSON, is converted through a JSON round trip.
                    InitFrame initFrame = interactionData.getData() instanceof InitFrame ? (InitFrame) interactionData.getData() : JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), InitFrame.class);
                    CorpTaskDispatcher.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The navigator is prepared later on the UI thread, so the Success
                            // below only means the request was accepted.
                            CorpBusinessNavigator.getInstance().prepareNavigation(initFrame);
                        }
                    });
                    return finishHandler(ResponseStatusCode.Success, null);
                } else {
                    // Missing data is answered with Illegal and nothing is prepared.
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
            }
        };
    }

    /* 执行导航 */
    public static MessageHandler frame_ready() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // Missing data gives a default FrameReady, so navigation runs even for an empty
                // call.
                final FrameReady frameReady = interactionData.getData() != null ? JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), FrameReady.class) : new FrameReady();
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        CorpBusinessNavigator.getInstance().doNavigation(frameReady);
                    }
                });
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /* 激活Frame */
    public static MessageHandler active_frame() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                final FrameReady frameReady = new FrameReady();
                if (interactionData.getData() != null) {
                    // The data must be a Number and is truncated to an int delay: 300 and 300.9
                    // both give 300, while any other type throws ClassCastException.
                    frameReady.setDelay(((Number) interactionData.getData()).intValue());
                }
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        CorpBusinessNavigator.getInstance().doNavigation(frameReady);
                    }
                });
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /*设置顶部navibar是否可见*/
    public static MessageHandler display_naviBar() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() != null) {
                    try {
                        // The data is written back to JSON text so that any map-like payload can
                        // be read as a JSONObject.
                        final JSONObject params = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                        // Without an isDisplay key, or when parsing fails, nothing changes, but
                        // the call is still answered with Success.
                        if (params.has("isDisplay")) {
                            final boolean isDisplay = params.optBoolean("isDisplay");
                            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The loading web view is looked up when the task runs on the
                                    // UI thread, and the change is skipped if there is none by
                                    // then.
                                    if (CorpBusinessNavigator.getInstance().getLoadingWV() != null) {
                                        CorpBusinessNavigator.getInstance().getLoadingWV().setIsDisplay(isDisplay);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return finishHandler(ResponseStatusCode.Success, null);
                } else {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
            }
        };
    }

    /*控制Frame头部标题设置和显示*/
    public static MessageHandler frame_title() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                // The title is the data's toString, so a payload that is not a string, such as a
                // number, is used in its text form.
                String title = interactionData.getData().toString();
                if (TextUtils.isEmpty(title)) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                } else {
                    // This sets the title on the thread running execute rather than through the UI
                    // dispatcher; with no loading web view the call still answers Success.
                    if (CorpBusinessNavigator.getInstance().getLoadingWV() != null) {
                        CorpBusinessNavigator.getInstance().getLoadingWV().setFrameTitle(title);

                    }
                    return finishHandler(ResponseStatusCode.Success, null);
                }
            }
        };
    }

    /**
     * H5在未注册ready()时通知Native激活注册事件的callback。
     */
    public static MessageHandler base_handler() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                // A payload that is not a JSON object leaves data null, and that case is answered
                // below like a call with nothing to do.
                JSONObject data = null;
                try {
                    String jsonString = JsonUtils.toJson(interactionData.getData());
                    data = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Missing towvindex or jsToCall, or no current web activity, counts as nothing to
                // do and is answered with Success rather than an error.
                if (data == null || !data.has("towvindex") || !data.has("jsToCall") || CorpEngine.currentWebActivity() == null) {
                    return finishHandler(ResponseStatusCode.Success, null);
                }
                int index = data.optInt("towvindex");
                // A negative index is answered with Cancel; 0 and above select a web view by
                // position.
                if (index < 0) {
                    return finishHandler(ResponseStatusCode.Cancel, null);
                }
                String jsToCall = data.optString("jsToCall");
                if (CorpEngine.currentWebActivity() != null) {
                    WebViewComponent webView = CorpBusinessNavigator.getInstance().WebViewOfIndex(index);
                    if (webView != null) {
                        // A bare function name gets "()" added, so onReady becomes onReady() while
                        // onReady() is passed unchanged; the script runs with a null callback.
                        webView.executeJS(jsToCall.endsWith("()") ? jsToCall : jsToCall + "()", null);
                    } else {
                        // No web view at that index is answered with Error.
                        return finishHandler(ResponseStatusCode.Error, null);
                    }
                } else {
                    return finishHandler(ResponseStatusCode.Error, null);
                }

                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    public static MessageHandler register_key_event() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                CorpBusinessNavigator loadingContainer = CorpBusinessNavigator.getInstance();
                try {
                    // A parse failure is only printed, and the call still ends with Success with
                    // no key registered.
                    JSONObject keyObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                    if (keyObject.has("back")) {
                        String backString = keyObject.optString("back");
                        // An empty back value is ignored, and the method name is stored only when
                        // a loading web view exists.
                        if (!TextUtils.isEmpty(backString) && loadingContainer.getLoadingWV() != null) {
                            loadingContainer.getLoadingWV().setJsBackMethod(backString);
                        }
                    }

                    if (keyObject.has("home")) {
                        keyObject.optString("home");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    public static MessageHandler notify_load_webview_result() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() != null) {
                    // The payload is read as a load result through a JSON round trip; a result
                    // without a URL is treated like missing data and answered with Illegal.
                    WebViewLoadResultBean loadResultBean = JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), WebViewLoadResultBean.class);
                    if (loadResultBean != null && !TextUtils.isEmpty(loadResultBean.getUrl())) {
                        // The outcome and URL are broadcast on the default EventBus, and only this
                        // path answers Success.
                        EventBus.getDefault().post(new NotifyLoadResultEvent(loadResultBean.isSuccess(), loadResultBean.getUrl()));
                        return finishHandler(ResponseStatusCode.Success, null);
                    }
                }
                return finishHandler(ResponseStatusCode.Illegal, null);
            }
        };
    }
}
