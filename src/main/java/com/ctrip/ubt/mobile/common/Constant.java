/*
 * Collects the SDK's shared constants: time units in milliseconds, message type codes with their
 * format versions, keys for the remote configuration, database names and versions, sequence-file
 * names and metric keys. DispatcherContext reads many of these configuration keys and supplies its
 * own default for each when no configuration is loaded. Several values are aliases of others,
 * notably the network type codes, so editing one number can change the meaning of another
 * constant.
 */
package com.ctrip.ubt.mobile.common;

/**
 * Mobile常量类
 */
public class Constant {
    /**
     * Time units are int milliseconds built by chaining. WEEK is 604,800,000, which still fits in
     * an int, but multiplying WEEK by 4 or more would overflow.
     */
    public static final int SECOND = 1000;
    public static final int MINUTE = 60 * SECOND;
    public static final int HOUR = 60 * MINUTE;
    public static final int DAY = 24 * HOUR;
    public static final int WEEK = 7 * DAY;
    
    /**
     * Each version string pairs by name with a type code below, for example TYPE_PAGEVIEW "m_pv"
     * with PAGEVIEW_VERSION "2".
     */
    public static final String PAGEVIEW_VERSION = "2";
    public static final String TRACE_VERSION = "3";
    public static final String METRIC_VERSION = "3";
    public static final String ACTION_VERSION = "3";
    public static final String MALFUNCTION_VERSION = "1";
    public static final String MONITOR_VERSION = "1";
    public static final String HYBRID_VERSION = "1";
    public static final String TYPE_PAGEVIEW = "m_pv";
    public static final String TYPE_TRACE = "m_trace";
    public static final String TYPE_MALFUNCTION = "m_malfunction";
    public static final String TYPE_ACTION = "m_action";
    public static final String TYPE_METRIC = "m_metric";
    public static final String TYPE_MONITOR = "m_monitor";
    public static final String TYPE_HYBRID = "m_hybrid";
    public static final String TYPE_PRIVATE = "m_private";

    public static final String APP_CARRIER  = "$app.user.carrier";
    public static final String UBT_UUID = "UBT_UUID";
    public static final String UBT_SID ="UBT_SID";
    public static final String UBT_PVID = "UBT_PVID";
    /**
     * DispatcherContext keeps the per-device random number, from 1 to 100, under this key and uses
     * it for its percentage switches.
     */
    public static final String UBT_RANDOM = "UBT_RANDOM";
    public static final String UBT_LAST_ACTIONTIME="UBT_LAST_ACTIONTIME";
    public static final String UBT_MSQ_SEQ_NUM="UBT_MSG_SEQ_NUM";
    public static final String UBT_FlAG = "UBT_FLAG";

    /**
     * Differs from DEBUG_MODE only in letter case ("Debug_Mode" against "debug_mode"), so the two
     * name distinct keys.
     */
    public static final String Debug_Mode = "Debug_Mode";

    public static final String UBT_VER = "3.0.17";
    public static final String ubtAutoActionTagKey = "ubt_auto_action_tag_key";
    public static final String ubtAutoActionTagKeyRN = "react_test_id";

    /**
     * Begins with "//" followed by the same text as windowName, so renaming windowName alone
     * leaves this prefix holding the old name.
     */
    public static final String prefixPath = "//CTRIP_ANDROID_VIEW/PhoneWindow/DecorView";
    public static final String windowName = "CTRIP_ANDROID_VIEW";
    public static final String START_HYBRID_PAGE_VER = "1.0";
    public static final String ACTION_JS_URL = "ACTION_JS_URL";

    /**
     * Both limits are Integer objects; compare them with equals or unbox them first, because ==
     * between two boxed values compares references.
     */
    public static final Integer PACK_MAX_SIZE = 4000;//4k
    public static final Integer PROTOBUF_PACK_MAX_SIZE = 2000000;
    /**
     * 网络环境为无网络/2G/3G/4G/其他/WIFI
     * NET_TYPE为返回网络类型的常量
     */
    public static final Integer Init = 0;
    public static final Integer Load_Config = 1;
    public static final Integer Check_Net = 2;
    public static final Integer Load_Queue = 3;
    public static final Integer Send_Data = 4;
    public static final Integer Crash_Report = 5;
    /**
     * The network codes alias the step values above: NONE=0, 2G=1, 3G=2, 4G=3, OTHER=4, WIFI=5.
     * Changing any step value silently renumbers the matching network type. DispatcherContext
     * compares these codes with an int, which unboxes them.
     */
    public static final Integer NET_TYPE_NONE = Init;
    public static final Integer NET_TYPE_2G = Load_Config;
    public static final Integer NET_TYPE_3G = Check_Net;
    public static final Integer NET_TYPE_4G = Load_Queue;
    public static final Integer NET_TYPE_OTHER = Send_Data;
    public static final Integer NET_TYPE_WIFI = Crash_Report;
    /**
     * 数据库名, 和version
     */
    public static final String DB_NAME = "UBT.db";
    /**
     * The V2 database name pairs with DB_VERSION_V2, while DB_NAME pairs with DB_VERSION further
     * down.
     */
    public static final String DB_NAME_V2 = "UBTMSG.db";
    public static final int DB_VERSION_V2 = 2;
    
    public static final String DEBUG_MODE = "debug_mode";
    public static final String PROCEDURE_UPGRADE = "procedure_upgrade";
    public static final int DB_VERSION = 1;
    /**
     * Ends with a space so that an operation name can be appended directly.
     */
    public static final String ERROR_PREFIX = "Error occurred during ";
    public static final String DEFAULT_ERROR = "$.error.default";
    public static final String UBTDEBUG ="UBTDEBUG";
    public static final String SQLITE_ERROR = "$.error.sqlite";
    public static final String SOCKET_ERROR = "$.error.socket";
    public static final String TAG = "UBTMobileAgent";
    public static final String CONFIG_VER = "3.0";
    public static final String Metric_Key_Clean_DB = "$.storage.trim";
    
    /**
     * config connect
     */
    public static final String DISABLED = "DISABLED";
    public static final String CONFIG_UPDATE = "CONFIG_UPDATE";
    public static final String CONFIG_TEST_CDN = "TEST_CDN";
    public static final String CONFIG_TEST_CDN_TIME = "TEST_CDN_TIME";
    public static final String CONFIG_VER_KEY = "ver";
    public static final String CONFIG_REV_KEY = "rev";
    public static final String LONG_MSG_WARN_KEY = "UBT_WARN";
    public static final String LONG_MSG_WARN_VALUE = "user data too long.";
    
    /**
     * Keys for the configuration refresh period per network type, read by
     * DispatcherContext.getConfigPeriod. There, the 2G key also covers no network and other
     * network types.
     */
    public static final String CONFIG_2G_PERIOD = "CONFIG_UPDATEPERIOD_CELLULAR_2G";
    public static final String CONFIG_3G_PERIOD = "CONFIG_UPDATEPERIOD_CELLULAR_3G";
    public static final String CONFIG_4G_PERIOD = "CONFIG_UPDATEPERIOD_CELLULAR_4G";
    public static final String CONFIG_WIFI_PERIOD = "CONFIG_UPDATEPERIOD_WIFI";
    
    /**
     * USE_TCP, T_ACT_TRACK and ANR_TRACK hold percentages. DispatcherContext compares them with
     * the device's random number from 1 to 100.
     */
    public static final String USE_TCP = "USE_TCP";
    public static final String TCP_HOST = "TCP_HOST";
    public static final String TCP_HOST_IPV6 = "TCP_HOST_IPV6";
    /**
     * Differs from PROCEDURE_UPGRADE above only in letter case, so the two are distinct keys.
     */
    public static final String PROCEDURE_UPGRADE_CONF = "PROCEDURE_UPGRADE";
    public static final String T_ACT_TRACK = "T_ACT_TRACK";
    public static final String ANR_TRACK = "ANR_TRACK";
    /**
     * ip list
     */ 
    public static final String TCP_IP_LIST = "IP_LIST";
    public static final String TCP_WEIGTH_IP_LIST = "WEIGTH_IP_LIST";
    public static final int MIN_IP_WEIGHT = 0;
    public static final int MAX_IP_WEIGHT = 2000;
    public static final String TCP_IP_LIST_DEBUG = "IP_LIST_DEBUG";

    /**
     * config connect end
     */
    public static final String RM_MSG_SEQ_NUM = "rm_msg_seq_num_file";
    public static final String HYB_SEQ_NUM = "hybrid_sequence_num_file";
    public static final String RM_RT_SEQ_NUM = "rm_rt_seq_num_file";
    public static final String MON_SEQ_NUM = "monitor_sequence_num_file";
    public static final String SID_SEQ_NUM = "sid_sequence_num_file";
    public static final String MSG_SEQ_NUM = "msg_sequence_num_file";
    public static final String BU_MSG_SEQ_NUM = "bu_msg_seq_num_file";
    public static final String BU_RT_SEQ_NUM = "bu_rt_seq_num_file";
    
    public static final String DB_STORAGE_MAX_SIZE = "DB_MAXSIZE";
    
    
    /**
     * getMaxPackageCount reads this key with a default of 10.
     */
    public static final String MAX_PACKAGE_COUNT = "DISPATCH_MAX_PACKAGE";
    public static final String DISPATCH_URL = "DISPATCH_URL";
    public static final String DISPATCH_URL_DEBUG = "DISPATCH_URL_DEBUG";
    public static final String NORMAL_PERIOD = "DISPATCH_PERIOD";
    public static final String REALTIME_PERIOD = "DISPATCH_PERIOD_REALTIME";
    public static final String PACKET_MAX_LENGTH = "DISPATCH_PACKET_MAX_LENGTH";
    public static final String USER_MAX_LENGTH = "USER_MAX_LENGTH";
    public static final String CLOSE_TOPICID = "DISPATCH_EXCLUDE_TYPES";
    
    /**
     * Used alone and also with "_" plus a topic appended, for example "MESSAGE_TTL_m_pv".
     * DispatcherContext consults the plain key only when the topic-specific lookup yields zero or
     * less.
     */
    public static final String MESSAGE_TTL = "MESSAGE_TTL";
    public static final String MESSAGE_PRIOR = "MESSAGE_PRIORITY";
    public static final String QUEUE_MAX_MESSAGES = "LOCALQUEUE_MAXMESSAGES";
    
    public static final String LOAD_MSG_COUNT = "DISPATCH_DEQUEUE_SIZE";
    public static final String SEND_TIMES = "retry_times";
    /**
     * Priorities are shorts, like Message.priority. The realtime value 99 is well above the
     * minimum of 1 and the default of 4 used by getPriorByType.
     */
    public static final short DISPATCH_REALTIME_PRIORITY = 99;
    
    /**
     * Keys for the upload period per network type, read by DispatcherContext.getDispathPeriod.
     */
    public static final String DISPATCH_4G_PERIOD = "DISPATCH_PERIOD_CELLULAR_4G";
    public static final String DISPATCH_3G_PERIOD = "DISPATCH_PERIOD_CELLULAR_3G";
    public static final String DISPATCH_2G_PERIOD = "DISPATCH_PERIOD_CELLULAR_2G";
    public static final String DISPATCH_WIFI_PERIOD = "DISPATCH_PERIOD_WIFI";
    
    public static final String DB_MAX_MSG_SIZE = "QUEUE_MAX_MESSAGE_SIZE";
    public static final String DB_MAX_FILE_SIZE = "QUEUE_MAX_FILE_SIZE";
    public static final String SESSION_EXPIRE = "SESSION_EXPIRY";
    public static final String EVENT_MAX_REPEAT = "EVENT_THRESHOLD_MAXREPEAT";
    public static final String EVENT_MAX_PER_SECOND = "EVENT_THRESHOLD_MAXPERSECOND";
    public static final String MSG_COUNT_MAX_SIZE = "MSG_COUNT_MAXSIZE";
    public static final String REALTIMESENDQUEUE_MAX_SIZE = "REALTIME_QUEUE_SIZE";
    public static final short DISPATCH_DEFAULT_MIN_PRIORITY = 1;
    public static final String SDK_OS = "Android";
    
    public static final String Metric_Key_Error = "$.internal.error";
    public static final String Metric_Key_Error_Fatal = "$.internal.error.fatal";
    public static final String Metric_Key_PVDuration = "fx.ubt.mobile.pv.duration";
    public static final String Metric_Key_AppANR = "fx.ubt.mobile.appanr";
    public static final String Trace_Key_Ipv6 = "$app.ipv6";

    public static final String APP_LAUNCH_PV = "$app_launch";

    /**
     * The value "1" turns on useTCPLongConnection; any other value, or no loaded configuration,
     * leaves it off.
     */
    public static final String TCP_LONGConn = "L_TCP";
}
