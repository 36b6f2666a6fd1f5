/*
 * Base for bridge handlers. initMessageHandler binds the page delegate and the request, a
 * subclass's execute does the work, and finishHandler packs a status code and data into the shared
 * JsNativeBaseBean envelope. On the callback path, prepareAsyncExecute first builds a response
 * whose body is a pipe, and FinishHandlerAsync writes the envelope into that pipe and closes it.
 * Any code other than Success also unregisters the handler and uploads an error log.
 */
package com.selvetix.htkjtrip.leoma;

import android.webkit.WebResourceResponse;

import androidx.annotation.Nullable;

import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.LogInfo;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.model.JsNativeBaseBean;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;
import com.selvetix.htkjtrip.leoma.model.Status;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base handler that subclasses extend. finishHandler delivers the result by interaction mode: 1
 * returns JSON directly, 2 calls the page callback, and any other value returns a
 * WebResourceResponse carrying the JSON.
 */
public class MessageHandler implements LeomaMessageHandler {
    /**
     * Set by initMessageHandler; when it is null, the callback path skips calling into the page.
     */
    protected WebViewOperationDelegate webView;
    private WebResourceResponse response;
    protected LeomaInteractionBean interactionData;

    /**
     * Write end of the pipe whose read end is the response body. It is null until
     * prepareAsyncExecute succeeds, and null again once the envelope is written or an error closes
     * it.
     */
    protected PipedOutputStream outStream;

    /**
     * Envelope shared by the finish methods, which overwrite its status and data; each execute
     * overload replaces it with a fresh one.
     */
    protected JsNativeBaseBean responseData = new JsNativeBaseBean();

    public MessageHandler(){


    }
    @Override
    public void execute(JsonObject jsonObject, WebResourceResponse response){
        this.response = response;
        responseData = new JsNativeBaseBean();
    }
    @Override
    public void execute(JsonObject jsonObject, WebResourceResponse response, WebViewOperationDelegate webView){
        this.response = response;
        responseData = new JsNativeBaseBean();
    }
    @Override
    public Object execute(){
        return null;
    }


    //异步通信
    private void FinishHandlerAsync(ResponseStatusCode code_,@Nullable Object data){
        Status stats = new Status();
        try {
            stats.setCode(code_.value());
            responseData.setStatus(stats);
            responseData.setData(data);
            if(outStream != null) {
                outStream.write(JsonUtils.toJson(responseData).getBytes("UTF-8"));
                outStream.flush();
                outStream.close();
                outStream = null;
            }
        } catch (Exception e){
            finishAsyncForException();
        }
    }


    /**
     * Drops the pipe even when close throws, then resets the envelope to Error status with null
     * data.
     */
    private void finishAsyncForException(){
        try {
            if(outStream != null) {
                outStream.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        outStream = null;
        Status stats = new Status();
        stats.setCode(ResponseStatusCode.Error.value());
        responseData.setStatus(stats);
        responseData.setData(null);
        InputStream data = new ByteArrayInputStream(JsonUtils.toJson(responseData).getBytes());
    }



    //同步通信
    public void FinishHandlerSync(ResponseStatusCode code,@Nullable Object data){
        Status stats = new Status();
        stats.setCode(code.value());
        responseData.setStatus(stats);
        responseData.setData(data);
    }


    //完结处理
    public Object finishHandler(ResponseStatusCode code, @Nullable Object data) {
        // A failed call is removed from Leoma's handler map and its recorded web view is reset.
        // Then the code, the handler name and the request data are logged and uploaded.
        if(code !=  ResponseStatusCode.Success ){
            Leoma.getInstance().removeHandlerFromMap(interactionData.getHandler());
            Leoma.getInstance().resetRecordWebView();
            LeomaLogInfo.getInstance().addLogAtErrorLevel(interactionData.getHandler(), code.value(), interactionData.getData() == null ? null : interactionData.getData().toString());
            LeomaLogInfo.getInstance().uploadLogInfo(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, null);
        }
        if (interactionData.getInterAction() == 1) {//同步
            FinishHandlerSync(code, data);
            // Null data yields null rather than the envelope, even when the status is an error.
            return data != null ? JsonUtils.toJson(responseData) : null;
        } else if (interactionData.getInterAction() == 2) {//异步
            FinishHandlerAsync(code, data);
            if (this.webView != null) {
                final String functionName = "window.Leoma.CallBack";
                // Builds window.Leoma.CallBack("<escaped callback>",<envelope JSON>); for a
                // callback named cb1 the script reads window.Leoma.CallBack("cb1",{...}).
                final StringBuilder jsReturnData = new StringBuilder("\"");
                jsReturnData.append(escapeJsString(interactionData.getCallBack()))
                        .append("\",").append(JsonUtils.toJson(responseData)).append(")");
                webView.executeJS(functionName + "(" + jsReturnData.toString(), null);
            }
            return null;
        } else { //FETCH
            // The returned response carries the whole answer: written into a pipe on this thread,
            // before anything reads it, an answer larger than the pipe's buffer would block for good.
            FinishHandlerSync(code, data);
            response = new WebResourceResponse("application/json", "UTF-8",
                    new ByteArrayInputStream(JsonUtils.toJson(responseData).getBytes(StandardCharsets.UTF_8)));
            return response;
        }
    }


    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Must run before finishHandler, which reads interactionData without a null check.
     */
    public void initMessageHandler(WebViewOperationDelegate view, LeomaInteractionBean data) {
        this.webView = view;
        this.interactionData = data;
    }


    //prepare for leoma execute
    public boolean prepareAsyncExecute() {
        try {
            this.response = new WebResourceResponse("application/json", "UTF-8", null);
            outStream = new PipedOutputStream();
            PipedInputStream inStream = new PipedInputStream(outStream);
            response.setData(inStream);
        } catch (Exception e){
            finishAsyncForException();
            return false;
        }
        return true;
    }

}
