package com.ctrip.ubt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.MalfunctionType;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.upload.UploadProcessHost;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import standin.StandInServer;
import standin.UbtCollector;

/**
 * The analytics jobs as the app uses them: init after consent, then the public calls; every record
 * must reach the stand-in collector, decoded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UBTMobileAgentTest {

    private static StandInServer server;
    private static UbtCollector collector;
    private final UBTMobileAgent agent = UBTMobileAgent.getInstance();

    @BeforeClass
    public static void startCollector() throws Exception {
        UbtTestSupport.freshAgent();
        server = StandInServer.startForApp();
        collector = server.module(UbtCollector.class);
    }

    @AfterClass
    public static void stopCollector() {
        server.stop();
        System.clearProperty(StandInServer.SETTING);
    }

    @Before
    public void initAnalytics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UploadProcessHost.present(app);
        agent.init(app, "100001", "client-1", true, Environment.PRD);
        ConfigManager.getInstance().setInterval(100, UBTPriorityType.NORMAL);
        // init starts "$app_launch" on a pool thread: let it land before a test starts its own pages
        await(collector::pageViews, p -> "$app_launch".equals(p.page));
    }

    @Test
    public void initSendsAppLaunchPageView() {
        Package.SubPack launch = await(collector::parts,
                part -> !part.pv.isEmpty() && "$app_launch".equals(part.pv.get(0).page));
        assertEquals("100001", launch.common.appid);
        assertEquals(agent.getVid(), launch.common.vid);
        assertEquals(32, agent.getVid().length());
        assertTrue(launch.pv.get(0).sid > 0);
        assertEquals("Android", TypeConvertUtil.mapFieldEntryToMap(launch.common.agent).get("os"));
    }

    @Test
    public void pageViewNamesThePageLeftAndSendsItsDuration() {
        int list = agent.startPageView("ubt.test.list");
        int detail = agent.startPageView("ubt.test.detail", map("from", (Object) "list"));

        PageView pv = await(collector::pageViews, p -> "ubt.test.detail".equals(p.page));
        assertEquals(detail, pv.pvid.intValue());
        assertEquals(list, pv.prevpvid.intValue());
        assertEquals("ubt.test.list", pv.prevpage);
        assertEquals("list", TypeConvertUtil.mapFieldEntryToMap(pv.extra_data).get("from"));
        await(collector::metrics, m -> "fx.ubt.mobile.pv.duration".equals(m.metric_name)
                && "ubt.test.list".equals(TypeConvertUtil.mapFieldEntryToMap(m.tags).get("pagecode")));
    }

    @Test
    public void actionsMetricsAndTracesReachCollector() {
        agent.sendEvent("ubt.test.click", "pay-button", "test", map("k", (Object) "v"));
        agent.sendMetric("ubt.test.metric", 42, map("unit", "ms"));
        agent.trace("ubt.test.trace", map("order", "A1"));
        agent.privateTrace("ubt.test.private", map("secret", "s"), null);
        agent.trace("ubt.test.long", map("blob", new String(new char[21000]).replace('\0', 'x')));

        UserAction action = await(collector::actions, a -> "ubt.test.click".equals(a.action_code));
        assertEquals("pay-button", action.target);
        assertEquals("v", TypeConvertUtil.mapFieldEntryToMap(action.extra_data).get("k"));
        UserMetric metric = await(collector::metrics, m -> "ubt.test.metric".equals(m.metric_name));
        assertEquals(42.0, metric.metric_value, 0);
        assertEquals("ms", TypeConvertUtil.mapFieldEntryToMap(metric.tags).get("unit"));
        UserTrace trace = await(collector::traces, t -> "ubt.test.trace".equals(t.trace_code));
        assertEquals("A1", TypeConvertUtil.mapFieldEntryToMap(trace.extra_data).get("order"));
        await(collector::privateTraces, t -> "ubt.test.private".equals(t.trace_code));
        UserTrace tooLong = await(collector::traces, t -> "ubt.test.long".equals(t.trace_code));
        assertEquals("user data too long.", TypeConvertUtil.mapFieldEntryToMap(tooLong.extra_data).get("UBT_WARN"));
    }

    /** Monitors and priority-99 metrics are stored in ubt_msg_rt, read back by its priority column. */
    @Test
    public void realtimeMonitorsAndMetricsReachCollector() {
        agent.trackMonitor("ubt.test.monitor", 7, map("unit", "count"));
        agent.sendMetric("ubt.test.realtime", 3, null, Constant.DISPATCH_REALTIME_PRIORITY);

        Monitor monitor = await(collector::monitors, m -> "ubt.test.monitor".equals(m.metric_name));
        assertEquals(7.0, monitor.metric_value, 0);
        assertEquals(1, monitor.realtime.intValue());
        UserMetric metric = await(collector::metrics, m -> "ubt.test.realtime".equals(m.metric_name));
        assertEquals(1, metric.realtime.intValue());
    }

    @Test
    public void malfunctionsReachCollector() {
        agent.sendMalfunction(MalfunctionType.Error.ordinal(), "ubt.test.fault", "boom", "at Pay.run", "pay", 2,
                map("where", (Object) "checkout"));

        Malfunction fault = await(collector::malfunctions, m -> "ubt.test.fault".equals(m.category));
        assertEquals(MalfunctionType.Error.ordinal(), fault.type.intValue());
        assertEquals("boom", fault.message);
        assertEquals("at Pay.run", fault.backtrace);
        assertEquals(2, fault.repeated.intValue());
    }

    @Test
    public void hybridLogsReachCollector() {
        Map<String, Object> pageView = new HashMap<>();
        pageView.put("dataType", "uinfo");
        pageView.put("c", JSON.toJSONString(Arrays.asList("ubt.test.h5", "", "", "js-pv-1")));
        pageView.put("d", JSON.toJSONString(Arrays.asList("ubt.test.h5", "", "", "https://h5.test/list")));
        Map<String, Object> jsTrace = new HashMap<>(pageView);
        jsTrace.put("dataType", "t");
        jsTrace.put("d", "{\"key\":\"ubt.test.js.trace\"}");

        assertEquals("true", agent.trackJSLog("ubt_js_sdk", pageView).get("status"));
        assertEquals("true", agent.trackJSLog("ubt_js_sdk", jsTrace).get("status"));

        Hybrid uinfo = await(collector::hybrids, h -> "uinfo".equals(h.type) && "ubt.test.h5".equals(h.page));
        Hybrid trace = await(collector::hybrids, h -> "t".equals(h.type) && h.data.contains("ubt.test.js.trace"));
        assertEquals(uinfo.pvid, trace.pvid);
        assertEquals(agent.getVid(), JSON.parseArray(trace.common).getString(1));
    }

    /** The hook after Activity.dispatchTouchEvent turns a tap into an "ubt.action" with the view's path. */
    @Test
    public void tapSendsAutoActionAndASwipeNone() throws Exception {
        ConfigManager.getInstance().setConfigForDevTest(map("T_ACT_TRACK", "100"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout root = new LinearLayout(activity);
            Button button = new Button(activity);
            button.setText("Pay now");
            root.addView(button, new LinearLayout.LayoutParams(300, 120));
            activity.setContentView(root);
            shadowOf(Looper.getMainLooper()).idle();
            int[] at = new int[2];
            button.getLocationOnScreen(at);

            UBTUserActionTracker tracker = new UBTUserActionTracker();
            // a swipe along the button first, then a tap: only the tap is an action
            tracker.after(null, activity, true, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
            tracker.after(null, activity, true, MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, at[0] + 210, at[1] + 10, 0));
            Thread.sleep(500);
            tracker.after(null, activity, true, MotionEvent.obtain(400, 400, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
            tracker.after(null, activity, true, MotionEvent.obtain(400, 450, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));

            UserAction action = await(collector::actions, a -> "ubt.action".equals(a.action_code));
            String path = TypeConvertUtil.mapFieldEntryToMap(action.extra_data).get("path");
            assertTrue(path, path.startsWith("//CTRIP_ANDROID_VIEW/PhoneWindow/DecorView/"));
            assertTrue(path, path.contains("/Button[@title=\"Pay now\"][@x=" + (at[0] + 10) + "]"));
            assertEquals("auto", action.category);
        } finally {
            ConfigManager.getInstance().setConfigForDevTest(map("T_ACT_TRACK", "0"));
        }
    }

    /** startHybridPage keeps the page left as the hybrid page view's prevpvid, as it returns in "ppv". */
    @Test
    public void hybridPageViewPrevpvidIsThePageLeft() throws Exception {
        int nativePage = agent.startPageView("ubt.test.native");
        JSONObject ids = JSON.parseObject(agent.startHybridPage("ubt.test.hybrid"));

        assertEquals(nativePage, ids.getIntValue("ppv"));
        assertEquals(nativePage + 1, ids.getIntValue("pvid"));
        Field field = UBTMobileAgent.class.getDeclaredField("hybridPv");
        field.setAccessible(true);
        PageView hybridPv = (PageView) field.get(agent);
        assertEquals(nativePage + 1, hybridPv.pvid.intValue());
        assertEquals(nativePage, hybridPv.prevpvid.intValue());
    }

    private static <V> Map<String, V> map(String key, V value) {
        Map<String, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static <T> T await(Supplier<List<T>> records, Predicate<T> match) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (T record : records.get()) {
                if (match.test(record)) {
                    return record;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("not received by the collector");
        return null;
    }
}
