/*
 * Turns lists of Message into encrypted protobuf frames and sends them over a TcpConnectorV2. Each
 * message is rebuilt into its own SubPack, stamped with its id as sequence and with its retry
 * count. A run of messages is then grouped into one Package, and a group whose serialized size
 * exceeds the configured maximum is halved recursively until each part fits or holds one message.
 * Each Package is gzipped, AES-encrypted, wrapped in a MobData with a header, and prefixed with an
 * 8-byte frame header before it is written. send works on stored messages and, after each package,
 * either deletes the ids or raises their retry count in DBManager; directlySend sends the same
 * frames without touching the database.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Flag;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPackage;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.AESCipherUtil;
import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobile.util.GzipUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NumberUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.MobData;
import com.ctrip.ubt.protobuf.MobData.Header;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class SendDataUtils {
    private final static String LOG_TAG = "UBTMobileAgent-" + SendDataUtils.class.getSimpleName();
    /**
     * One connector per instance; closeSocket releases its sockets through this same object.
     */
    private TcpConnectorV2 tcpConnector = new TcpConnectorV2();

    /**
     * 直接发送消息列表，不经过数据库
     */
    public boolean directlySend(List<Message> messageList) {
        return directlySend(messageList, "");
    }

    /**
     * 直接发送消息列表，不经过数据库；ipv6不为空时通过该地址发送
     */
    public boolean directlySend(List<Message> messageList, String ipv6) {
        if (messageList == null || messageList.isEmpty()) {
            // An empty or null list counts as a successful send.
            return true;
        }

        boolean send = true;
        try {
            // The end index is inclusive, hence size - 1.
            List<UBTPackage> ubtPkgList = makeUBTPackageList(messageList, 0, messageList.size() - 1);
            if (ubtPkgList != null) {
                for (UBTPackage ubtPkg : ubtPkgList) {
                    if (ubtPkg.getFlag() == Flag.OK) {
                        MobData mobData = makeMobData(ubtPkg.getPackage());
                        byte[] postData = null;
                        byte[] backData = null;
                        // A package built from messages that produced no SubPack carries a null
                        // Package; makeMobData then fails inside its try and returns null, so
                        // nothing is sent for it.
                        if (mobData != null) {
                            postData = mobData.toByteArray();
                        }
                        if (postData != null) {
                            // An empty ipv6 uses the connector's default route; otherwise the
                            // frame goes to the given address string.
                            if (TextUtils.isEmpty(ipv6)) {
                                backData = tcpConnector.sendTCPData(makeTCPData(postData));
                            } else {
                                backData = tcpConnector.sendTCPDataByIpv6(makeTCPData(postData), ipv6);
                            }
                            String logStr = "directlySend messageList, size is:" + messageList.size();

                            // A null or empty reply marks the call failed, but the packages after
                            // it are still sent. A Throwable is logged and also makes the result
                            // false.
                            if ((backData == null || backData.length < 1)) {
                                Debug.getInstance().addLog(logStr);
                                send = false;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG,
                    "directlySend send messagelist error! list size is:" + messageList.size(), e);
            send = false;
        }

        return send;
    }

    /**
     * Copies the message's stored SubPack and prepends two agent entries, retry_times set to the
     * retry count and procedure_upgrade set to "true", ahead of the existing ones. It then
     * rebuilds the first record in the list chosen by typeId with the message id as its sequence.
     * Only that first record is kept. A null message, an empty list for the type, or an unknown
     * typeId gives null, and makeUBTPackage then drops the message.
     */
    private static SubPack addInfoInSubPack(Message msg) {
        if (null == msg) {
            return null;
        }
        long id = msg.getId();
        int typeId = msg.getTypeId();
        int retry = msg.getRetry();
        SubPack subPack = msg.getSubPack();
        List<MapFieldEntry> agentList = new ArrayList<>();
        MapFieldEntry retryEntry = new MapFieldEntry("retry_times", String.valueOf(retry));
        MapFieldEntry upgradeEntry = new MapFieldEntry("procedure_upgrade", String.valueOf(true));
        agentList.add(retryEntry);
        agentList.add(upgradeEntry);
        agentList.addAll(subPack.common.agent);

        // The builder starts from the existing common block and only replaces its agent list.
        Common newCommon = new Common.Builder(subPack.common).agent(agentList).build();
        SubPack newSubPack = null;
        // typeId selects the list: 0 pv, 1 action, 2 metric, 3 trace, 4 monitor, 5 hybrid, 6
        // malfunction, 7 privateTrace.
        switch (typeId) {
            // page view
            case 0: {
                if (subPack.pv.size() < 1) {
                    return null;
                }
                PageView pv = subPack.pv.get(0);
                PageView newPV = new PageView.Builder(pv).sequence(id).build();
                List<PageView> list = new ArrayList<>(2);
                list.add(newPV);
                newSubPack = new SubPack.Builder().common(newCommon).pv(list).build();
                break;
            }
            // user action
            case 1: {
                if (subPack.action.size() < 1) {
                    return null;
                }
                UserAction action = subPack.action.get(0);
                UserAction newAction = new UserAction.Builder(action).sequence(id).build();
                List<UserAction> list = new ArrayList<>(2);
                list.add(newAction);
                newSubPack = new SubPack.Builder().common(newCommon).action(list).build();
                break;
            }
            // user metric
            case 2: {
                if (subPack.metric.size() < 1) {
                    return null;
                }
                UserMetric metric = subPack.metric.get(0);
                UserMetric newMetric = new UserMetric.Builder(metric).sequence(id).build();
                List<UserMetric> list = new ArrayList<>(2);
                list.add(newMetric);
                newSubPack = new SubPack.Builder().common(newCommon).metric(list).build();
                break;
            }
            // user trace
            case 3: {
                if (subPack.trace.size() < 1) {
                    return null;
                }
                UserTrace trace = subPack.trace.get(0);
                UserTrace newTrace = new UserTrace.Builder(trace).sequence(id).build();
                List<UserTrace> list = new ArrayList<>(2);
                list.add(newTrace);
                newSubPack = new SubPack.Builder().common(newCommon).trace(list).build();
                break;
            }
            // user monitor
            case 4: {
                if (subPack.monitor.size() < 1) {
                    return null;
                }
                Monitor data = subPack.monitor.get(0);
                Monitor newData = new Monitor.Builder(data).sequence(id).build();
                List<Monitor> list = new ArrayList<>(2);
                list.add(newData);
                newSubPack = new SubPack.Builder().common(newCommon).monitor(list).build();
                break;
            }
            // user hybrid
            case 5: {
                if (subPack.hybrid.size() < 1) {
                    return null;
                }
                Hybrid hybrid = subPack.hybrid.get(0);
                Hybrid newHybrid = new Hybrid.Builder(hybrid).sequence(id).build();
                List<Hybrid> list = new ArrayList<>(2);
                list.add(newHybrid);
                newSubPack = new SubPack.Builder().common(newCommon).hybrid(list).build();
                break;
            }
            // user mal_function
            case 6: {
                if (subPack.malfunction.size() < 1) {
                    return null;
                }
                Malfunction malfunction = subPack.malfunction.get(0);
                Malfunction newData = new Malfunction.Builder(malfunction).sequence(id).build();
                List<Malfunction> list = new ArrayList<>(2);
                list.add(newData);
                newSubPack = new SubPack.Builder().common(newCommon).malfunction(list).build();
                break;
            }
            // user private_trace
            case 7: {
                if (subPack.privateTrace.size() < 1) {
                    return null;
                }
                UserTrace privateTrace = subPack.privateTrace.get(0);
                UserTrace newData = new UserTrace.Builder(privateTrace).sequence(id).build();
                List<UserTrace> list = new ArrayList<>(2);
                list.add(newData);
                newSubPack = new SubPack.Builder().common(newCommon).privateTrace(list).build();
                break;
            }
            // A typeId outside 0 to 7 leaves newSubPack null.
            default:
                break;
        }
        return newSubPack;
    }

    private MobData makeMobData(Package pkg) {
        MobData.Builder mobData = new MobData.Builder();
        // serialno is random in 1..1000000: Math.random() lies in [0, 1), so times 1000000 and
        // truncated it gives 0..999999, and then 1 is added.
        Header header = new Header.Builder().type(2)
                .serialno((long) (Math.random() * 1000000) + 1)
                .vid(UBTMobileAgent.getInstance().vid).sendts(System.currentTimeMillis()).build();
        mobData.header(header);
        byte[] encData = null;

        try {
            long s = System.currentTimeMillis();
            // The package is gzipped first and the compressed bytes are then encrypted, so reading
            // it back means decrypting before decompressing.
            encData = GzipUtil.gZipCompress(pkg.toByteArray());
            encData = AESCipherUtil.encrypt(encData);
            LogCatUtil.d(LOG_TAG, "makeMobData compress and encipher cost:" + (System.currentTimeMillis() - s));
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, "makeMobData compress or encrypt error!" + SystemUtil.getStackTrace(e));
            // Any failure, including a null package, returns null, and callers then skip the
            // package.
            return null;
        }

        mobData.data(ByteString.of(encData));
        return mobData.build();
    }

    /**
     * Builds two 4-byte fields with NumberUtil, a sequence fixed at 1 and the body length, and
     * merges them ahead of the body; a 300-byte body gives a 308-byte frame.
     */
    private byte[] makeTCPData(byte[] mobDataByteArr) {
        byte[] sequence = new byte[4];
        byte[] length = new byte[4];
        NumberUtil.encodeBigEndian(1, sequence, 0);
        NumberUtil.encodeBigEndian(mobDataByteArr.length, length, 0);
        byte[] sl = NumberUtil.byteMerge(sequence, length);
        return NumberUtil.byteMerge(sl, mobDataByteArr);
    }

    /**
     * 将从startIndex到endIndex的Message集合转换为一个UBTPackage对象，超过最大包长度且消息多于一条时标记为FAIL
     *
     * @param startIndex  Message集合的起始下标
     * @param endIndex    Message集合的结束时下标
     * @return 起始下标大于结束下标时返回null，否则返回标记为OK或FAIL的UBTPackage对象
     */
    private UBTPackage makeUBTPackage(List<Message> messageList, int startIndex, int endIndex) {
        // Start and end are inclusive indices into messageList.
        if (startIndex > endIndex) {
            return null;
        }

        UBTPackage result = new UBTPackage();
        List<SubPack> subPacks = new ArrayList<>(messageList.size());
        for (int i = startIndex; i <= endIndex; i++) {
            Message message = messageList.get(i);
            SubPack subPack = addInfoInSubPack(message);
            // A message whose SubPack cannot be built is left out and its id is not recorded, so
            // later deletes and retry updates do not touch it.
            if (subPack != null) {
                subPacks.add(subPack);
                result.addId(message.getId());
            }
        }

        Package pkg = null;
        if (!subPacks.isEmpty()) {
            pkg = new Package.Builder().part(subPacks).build();
        }

        int maxLength = ConfigManager.getInstance().getMaxPacketLength();
        if (pkg != null && pkg.toByteArray().length > maxLength) {
            // A single oversized message cannot be split further, so it is flagged OK and sent
            // anyway, with the overrun logged.
            if (startIndex == endIndex) {
                result.setFlag(Flag.OK);
                result.setUbtPackage(pkg);
                Debug.getInstance().addLog("send package over max packetlength:" + pkg.toByteArray().length
                        + ";config is:" + maxLength + ";message count is:1");
            } else {
                // FAIL with cleared ids tells makeUBTPackageList to split this range in two.
                result.setFlag(Flag.FAIL);
                result.clearIds();
            }
        } else {
            // pkg may be null here when no message produced a SubPack; the result is still flagged
            // OK.
            result.setFlag(Flag.OK);
            result.setUbtPackage(pkg);
            Debug.getInstance().addLog("send package length:" + (pkg == null ? 0 : pkg.toByteArray().length));
        }
        return result;
    }

    /**
     * Returns only OK packages: a FAIL result is split at the midpoint and both halves are
     * processed again. For example, 0..9 over the limit becomes 0..4 and 5..9, each split again if
     * needed, down to single messages, which makeUBTPackage always flags OK. The halves stay in
     * index order, so messages keep their original order across packages.
     */
    private List<UBTPackage> makeUBTPackageList(List<Message> messageList, int startIndex, int endIndex) {
        if (messageList == null || messageList.isEmpty()) {
            return null;
        }

        List<UBTPackage> resultList = new ArrayList<>();
        if (startIndex > endIndex) {
            return resultList;
        }

        UBTPackage ubtPkg = makeUBTPackage(messageList, startIndex, endIndex);
        if (ubtPkg != null) {
            if (ubtPkg.getFlag() == Flag.FAIL) {
                // For start < end the midpoint satisfies start <= mid < end, so both halves are
                // non-empty; 3..4 gives mid 3, then 3..3 and 4..4, which ends the recursion.
                int middleIndex = (startIndex + endIndex) / 2;
                List<UBTPackage> ubtPkgList1 = makeUBTPackageList(messageList, startIndex, middleIndex);
                List<UBTPackage> ubtPkgList2 = makeUBTPackageList(messageList, middleIndex + 1, endIndex);
                resultList.addAll(ubtPkgList1);
                resultList.addAll(ubtPkgList2);
            } else if (ubtPkg.getFlag() == Flag.OK) {
                resultList.add(ubtPkg);
            }
        }
        return resultList;
    }

    /**
     * Drops the connector's sockets.
     */
    public void closeSocket() {
        if (null != tcpConnector) {
            tcpConnector.destoryAllSocket();
        }
    }

    public boolean send(List<Message> messageList, UBTPriorityType priorityType) {
        if (messageList == null || messageList.isEmpty())
            return true;

        boolean send = true;
        try {
            List<UBTPackage> ubtPkgList = makeUBTPackageList(messageList, 0, messageList.size() - 1);
            if (ubtPkgList != null) {
                for (UBTPackage ubtPkg : ubtPkgList) {
                    if (ubtPkg.getFlag() == Flag.OK) {
                        MobData mobData = makeMobData(ubtPkg.getPackage());
                        byte[] postData = null;
                        if (mobData != null) {
                            postData = mobData.toByteArray();
                        }

                        if (null != postData) {
                            // A failed connect marks the call failed but leaves these messages in
                            // the database unchanged, and the remaining packages are still
                            // attempted.
                            if (tcpConnector.tcpConnect()) {
                                byte[] data = tcpConnector.sendData(makeTCPData(postData));
                                // An empty reply raises the retry count of this package's ids; a
                                // non-empty reply deletes them from the database for this
                                // priority.
                                if ((data == null || data.length < 1)) {
                                    Debug.getInstance().addLog("send fail, increase msg retry count. "
                                            + priorityType.toString() + "--" + ubtPkg.getIds().size());
                                    DBManager.increaseMessageRetryCount(ubtPkg.getIds(), priorityType);
                                    send = false;
                                } else {
                                    Debug.getInstance().addLog(
                                            "send succeed. " + priorityType.toString() + "--" + ubtPkg.getIds().size());
                                    DBManager.deleteMessages(ubtPkg.getIds(), priorityType);
                                }
                            } else {
                                send = false;
                            }
                        }
                    } else {
                        DBManager.deleteMessages(ubtPkg.getIds(), priorityType);
                    }
                }
            }
        } catch (Throwable e) {
            // The exception is only logged here and does not change the result, so a Throwable
            // raised before any failure still returns true.
            LogCatUtil.e(LOG_TAG,
                    priorityType.toString() + " send messagelist error! list size is:" + messageList.size(), e);
        }
        return send;
    }
}
