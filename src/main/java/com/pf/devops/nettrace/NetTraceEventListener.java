package com.pf.devops.nettrace;

import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.common.utils.NetworkUtils;
import com.pf.devops.nettrace.bean.NetworkTraceBean;
import com.pf.devops.nettrace.manager.NetDataPoolHandleImpl;
import com.pf.devops.nettrace.utils.NetTraceUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络追踪采集：OkHttp的每次调用在NetDataPoolHandleImpl中有一个NetworkTraceBean，记录各阶段的时间点，
 * 调用结束（或失败）时由NetTraceUtils算出各阶段耗时，存入NetTrace表，等待NetTraceUploadManager上报。
 * <p>Hand {@link #FACTORY} to OkHttpClient.Builder.eventListenerFactory(..). Calls are traced only
 * after NetTrace.init has succeeded.</p>
 */
public class NetTraceEventListener extends EventListener {

    private static final AtomicLong NEXT_CALL_ID = new AtomicLong(1);

    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            if (!NetTrace.INSTANCE.isInit()) {
                return EventListener.NONE;
            }
            return new NetTraceEventListener(NEXT_CALL_ID.getAndIncrement());
        }
    };

    private final long callId;
    /**
     * This call's trace, held here too: a later call's start may prune it from the pool while
     * this call still runs.
     */
    private NetworkTraceBean trace;

    private NetTraceEventListener(long callId) {
        this.callId = callId;
    }

    private NetDataPoolHandleImpl pool() {
        return NetDataPoolHandleImpl.getInstance();
    }

    private NetworkTraceBean bean() {
        if (trace == null) {
            trace = pool().getNetworkTraceModel(callId);
        }
        return trace;
    }

    /** Event times in ms from a monotonic clock; only their differences are stored. */
    private void record(String eventName) {
        bean().getNetworkEventsMap().put(eventName, System.nanoTime() / 1_000_000L);
    }

    @Override
    public void callStart(Call call) {
        pool().clearOldDataPool(callId);
        NetworkTraceBean bean = bean();
        Request request = call.request();
        HttpUrl url = request.url();
        bean.setFullUrl(url.toString());
        bean.setUrl(url.newBuilder().query(null).fragment(null).build().toString());
        bean.setScheme(url.scheme());
        bean.setHost(url.host());
        bean.setPort(String.valueOf(url.port()));
        bean.setPath(url.encodedPath());
        bean.setMethod(request.method());
        RequestBody body = request.body();
        MediaType contentType = body == null ? null : body.contentType();
        bean.setContentType(contentType == null ? "" : contentType.toString());
        record(NetworkTraceBean.CALL_START);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        record(NetworkTraceBean.DNS_START);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        record(NetworkTraceBean.DNS_END);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        record(NetworkTraceBean.CONNECT_START);
    }

    @Override
    public void secureConnectStart(Call call) {
        record(NetworkTraceBean.SECURE_CONNECT_START);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        record(NetworkTraceBean.SECURE_CONNECT_END);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        record(NetworkTraceBean.CONNECT_END);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        record(NetworkTraceBean.CONNECT_FAILED);
    }

    @Override
    public void requestHeadersStart(Call call) {
        record(NetworkTraceBean.REQUEST_HEADERS_START);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        record(NetworkTraceBean.REQUEST_HEADERS_END);
    }

    @Override
    public void requestBodyStart(Call call) {
        record(NetworkTraceBean.REQUEST_BODY_START);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        record(NetworkTraceBean.REQUEST_BODY_END);
        bean().setRequestBodySize(byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        record(NetworkTraceBean.RESPONSE_HEADERS_START);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        record(NetworkTraceBean.RESPONSE_HEADERS_END);
        bean().setStatusCode(response.code());
    }

    @Override
    public void responseBodyStart(Call call) {
        record(NetworkTraceBean.RESPONSE_BODY_START);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        record(NetworkTraceBean.RESPONSE_BODY_END);
        bean().setResponseBodySize(byteCount);
    }

    @Override
    public void callEnd(Call call) {
        record(NetworkTraceBean.CALL_END);
        save();
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        record(NetworkTraceBean.CALL_FAILED);
        bean().setErrorMsg(String.valueOf(ioe));
        save();
    }

    /**
     * Turns the event times into phase times, adds the device fields and stores the trace.
     */
    private void save() {
        NetworkTraceBean bean = bean();
        bean.setTraceItemList(NetTraceUtils.INSTANCE.transformToTraceDetail(bean.getNetworkEventsMap()));
        bean.setNetworkType(NetworkUtils.getNetworkType().getName());
        bean.setOperator(NetworkUtils.getNetworkOperatorName());
        String appVersion = AppUtils.getAppVersionName();
        bean.setAppVersion(appVersion == null ? "" : appVersion);
        bean.setDeviceId(AppUtils.getAndroidID());
        pool().getTraceModelMap().put(callId, bean);
        pool().saveAndRemove(callId);
    }
}
