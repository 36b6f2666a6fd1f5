/*
 * Holds the SDK's single runtime context, made up of the application Context and a ConfigService
 * built from a configuration URL. It answers typed configuration lookups using defaults supplied
 * by the caller. Until initContextAndConfigURL runs, each lookup returns its default and each
 * write is dropped, because every one of them checks config for null first. On top of these
 * lookups it derives network-dependent refresh and upload periods, per-topic priorities and
 * lifetimes, and percentage switches driven by one stored random number from 1 to 100.
 * startLoadConfig does nothing before initContextAndConfigURL.
 */
package com.ctrip.ubt.mobile.common;

import android.content.Context;
import android.location.Location;

import com.ctrip.ubt.mobile.service.ConfigService;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;

import java.util.Map;
import java.util.Random;

/**
 * 用来保存 内部运行时的上下文
 */
public class DispatcherContext {
  private static DispatcherContext instance = null;
  /**
   * Both fields are volatile and are set once. config is written before context, so a thread that
   * sees a non-null context, as contextInitHasComplete checks, also sees config.
   */
  private volatile Context context = null;
  private volatile ConfigService config = null;

  private DispatcherContext() {
  }

  /**
   * Events are disabled only when the DISABLED key is exactly "1"; before initialization the
   * default "0" keeps them enabled.
   */
  public boolean addEventDisabled() {
    return this.getConfigString(Constant.DISABLED, "0").equals("1");
  }

  public boolean contextInitHasComplete() {
    return context != null;
  }

  /**
   * The int from configuration is narrowed to short, so out-of-range values wrap; for example,
   * 70000 becomes 4464.
   */
  public short getConfigShort(String key, short value) {
    if (config != null) {
      return (short) (config.getIntProperty(key, value));
    } else
      return value;
  }

  public String getConfigString(String key, String value) {
    if (config != null) {
      return config.getStringProperty(key, value);
    } else
      return value;
  }

  /**
   * nextInt(100) gives 0 to 99, so the result runs from 1 to 100 inclusive. It is stored so that
   * later calls reuse the same number.
   */
  public int genUBTRandom() {
    Random ran = new Random();
    int randomValue = ran.nextInt(100) + 1;
    this.updateConfig(Constant.UBT_RANDOM, String.valueOf(randomValue));
    return randomValue;
  }

  public Map getAllConfig() {
    return config != null ? config.getAllConfig() : null;
  }

  /**
   * A missing value reads as 0 and is replaced by a fresh one. With config null the store is
   * skipped, so every call draws a new number.
   */
  public int getAndUpdateRandomValue() {
    int ret = getConfigInt(Constant.UBT_RANDOM, 0);
    if (ret <= 0 || ret > 100) {
      return genUBTRandom();
    } else {
      return ret;
    }
  }

  public int getConfigInt(String key, int value) {
    if (config == null) {
      return value;
    } else {
      return config.getIntProperty(key, value);
    }
  }

  public long getConfigLong(String key, long value) {
    if (config == null) {
      return value;
    } else {
      return config.getLongProperty(key, value);
    }
  }

  /**
   * Defaults are one hour for WiFi, 4G and 3G and six hours otherwise. A configured value of zero
   * or less is replaced by 360,000 ms, which is six minutes.
   */
  public int getConfigPeriod() {
    int result;
    int network = NetworkUtil.getNetworkType(context);
    if (network == Constant.NET_TYPE_WIFI) {
      result = getConfigInt(
          Constant.CONFIG_WIFI_PERIOD, 60 * 60 * 1000);
    } else if (network == Constant.NET_TYPE_4G) {
      result = getConfigInt(
          Constant.CONFIG_4G_PERIOD, 60 * 60 * 1000);
    } else if (network == Constant.NET_TYPE_3G) {
      result = getConfigInt(
          Constant.CONFIG_3G_PERIOD, 60 * 60 * 1000);
    } else {
      result = getConfigInt(
          Constant.CONFIG_2G_PERIOD, 6 * 60 * 60 * 1000);
    }
    if (result <= 0) {
      result = 360 * 1000;
    }

    return result;
  }

  public Context getContext() {
    return context;
  }

  /**
   * 获取上传周期
   */
  public int getDispathPeriod() {
    // Defaults are 15, 20, 30 and 60 seconds, from WiFi down to 2G or any other type. A configured
    // value of zero or less becomes 30 seconds.
    int result;
    int network = NetworkUtil.getNetworkType(context);
    if (network == Constant.NET_TYPE_WIFI) {
      result = getConfigInt(Constant.DISPATCH_WIFI_PERIOD, 15 * 1000);
    } else if (network == Constant.NET_TYPE_4G) {
      result = getConfigInt(Constant.DISPATCH_4G_PERIOD, 20 * 1000);
    } else if (network == Constant.NET_TYPE_3G) {
      result = getConfigInt(Constant.DISPATCH_3G_PERIOD, 30 * 1000);
    } else {
      result = getConfigInt(Constant.DISPATCH_2G_PERIOD, 60 * 1000);
    }
    if (result <= 0) {
      result = 30000;
    }

    return result;
  }

  public Location getGPSLocation() {
    return SystemUtil.getGPSLocation(context);
  }

  public int getMaxPackageCount() {
    return getConfigInt(Constant.MAX_PACKAGE_COUNT, 10);
  }

  public String getNetworkName() {
    return NetworkUtil.getNetworkName(context);
  }

  /**
   * Looks up MESSAGE_PRIORITY_<topic> with a default of 4. Only a stored value of zero or less,
   * not a missing one, sends the lookup on to the plain key.
   */
  public short getPriorByType(String topic) {
    String key = Constant.MESSAGE_PRIOR + "_" + topic;
    short result = getConfigShort(key, (short) 4);
    if (result <= 0)
      result = getConfigShort(Constant.MESSAGE_PRIOR, (short) 4);

    return result;
  }

  /**
   * Follows the same rule with the caller's default. If defaultVal is itself zero or less and
   * neither key is set, that value is returned unchanged.
   */
  public short getPriorByType(String topic, short defaultVal) {
    String key = Constant.MESSAGE_PRIOR + "_" + topic;
    short result = getConfigShort(key, defaultVal);
    if (result <= 0)
      result = getConfigShort(Constant.MESSAGE_PRIOR, defaultVal);

    return result;
  }

  public long getTTLByType(String topic) {
    String key = Constant.MESSAGE_TTL + "_" + topic;
    // 7 * 24 * 3600 * 1000 is computed in int as 604,800,000, which is within range, and then
    // widened to long; it equals seven days.
    long result = getConfigLong(key, 7 * 24 * 3600 * 1000);
    if (result <= 0)
      result = getConfigLong(Constant.MESSAGE_TTL, 7 * 24 * 3600 * 1000);

    return result;
  }

  public static DispatcherContext getInstance() {
    if (instance == null) {
      synchronized (DispatcherContext.class) {
        if (instance == null) {
          instance = new DispatcherContext();
        }
      }
    }

    return instance;
  }

  /**
   * Only the first call has any effect, and later calls are ignored even with another URL. The
   * application context is kept, not the Context passed in.
   */
  public void initContextAndConfigURL(Context context, String url) {
    if (this.context == null) {
      synchronized (DispatcherContext.class) {
        if (this.context == null) {
          Context appContext = context.getApplicationContext();
          config = new ConfigService(appContext, url);
          this.context = appContext;
        }
      }
    }
  }

  public void startLoadConfig() {
    if (config != null) {
      config.startLoadConfig();
    }
  }

  /**
   * Returns true when the device's number is at most the configured percent. A percent of 0 never
   * enables tracking, 100 always does, and 30 enables it for numbers 1 to 30.
   */
  public boolean switchANRTrack() {
    int anrTrackPercent = getConfigInt(Constant.ANR_TRACK, 0);
    return getAndUpdateRandomValue() <= anrTrackPercent;
  }

  public boolean switchActionTrack() {
    int actionTrackPercent = getConfigInt(Constant.T_ACT_TRACK, 0);
    return getAndUpdateRandomValue() <= actionTrackPercent;
  }

  /**
   * Uses the reverse test: returns true when the number exceeds USE_TCP. So USE_TCP 0 always
   * returns true and USE_TCP 100 never does.
   */
  public boolean switchTcpToHttp() {
    int useTcpPercent = getConfigInt(Constant.USE_TCP, 0);
    return getAndUpdateRandomValue() > useTcpPercent;
  }

  public void updataPvid(String key, String value) {
    if (config != null) {
      config.apply(key, value);
    }
  }

  public void updateConfig(String key, String value) {
    if (config != null) {
      config.commit(key, value);
    }
  }

  public void updateConfig(Map<String, String> configMap) {
    if (config != null) {
      config.commit(configMap);
    }
  }

  public boolean useTCPLongConnection() {
    return getConfigString(Constant.TCP_LONGConn, "0").equals("1");
  }
}
