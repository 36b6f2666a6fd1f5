package com.selvetix.htkjtrip.util.oaid;

import android.provider.Settings;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.util.RomUtils;
import com.selvetix.htkjtrip.util.SPUtils;
import com.miui.deviceid.IdentifierManager;

import java.util.UUID;

/**
 * 【移动安全联盟】
 * 设备标识(OAID)获取工具
 */
public class OAIDUtil {
    private static final String KEY_DEVICE_OAID = "oaid";
    private static final String KEY_SP_DEVICE = "sp_device";

    /**
     * 生成设备匿名标识符
     *
     * @return a device identifier, UUID
     */
    private static String generatorUUID() {
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");
        CorpLog.i("OAIDUtil", "生成设备匿名标识符：" + uuid);
        return uuid;
    }

    /**
     * @return 返回本地保存的OAID, 或 AndroidID、RandomUUID
     */
    public static String getOAID() {
        if (SPUtils.getInstance(KEY_SP_DEVICE).contains(KEY_DEVICE_OAID)) {
            String oaid = SPUtils.getInstance(KEY_SP_DEVICE).getString(KEY_DEVICE_OAID);
            CorpLog.d("OAIDUtil", "oaid=" + oaid);
            return oaid;
        } else {
            String oaid = readAndroidID();
            SPUtils.getInstance(KEY_SP_DEVICE).put(KEY_DEVICE_OAID, oaid);
            return oaid;
        }
    }

    /**
     * 初始化本地设备，系统OAID
     */
    public static void initDeviceOAID() {
        //如果已经获取值了，就不再重复获取，减少耗时
        if (SPUtils.getInstance(KEY_SP_DEVICE).contains(KEY_DEVICE_OAID)) {
            return;
        }
        //通过MSA SDK提供的MdidSdkHelper获取OAID

        try {
            new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void onIdsAvalid(boolean isOk,String oaid, String vaid, String aaid) {
                    if (isOk && !TextUtils.isEmpty(oaid) && !"0000000000000000".equals(oaid)
                            && !"00000000-0000-0000-0000-000000000000".equals(oaid)) {
                        SPUtils.getInstance(KEY_SP_DEVICE).put(MittConstants.SUPPORT_MIIT, "1");
                        SPUtils.getInstance(KEY_SP_DEVICE).put(KEY_DEVICE_OAID, oaid);
                        SPUtils.getInstance(KEY_SP_DEVICE).put(MittConstants.MiitVAID, vaid);
                        SPUtils.getInstance(KEY_SP_DEVICE).put(MittConstants.MiitAAID, aaid);
                    } else {
                        SPUtils.getInstance(KEY_SP_DEVICE).put(MittConstants.SUPPORT_MIIT, "0");
                    }
                }
            }).getDeviceIds(CorpConfig.appContext);
        } catch (Exception e) {
            e.printStackTrace();
            CorpLog.e("OAIDUtil", "mitt获取失败");
        }
    }

    /**
     * 读取硬件ID
     * 小米设备优先使用OAID
     */
    private static String readAndroidID() {
        String oaid = null;
        if (RomUtils.isXiaomi()) {
            oaid = IdentifierManager.getOAID(CorpConfig.appContext);
        }
        if (!TextUtils.isEmpty(oaid) && !"0000000000000000".equals(oaid)) return oaid;

        // 得到设备id
        String devId = Settings.Secure.getString(CorpConfig.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(devId) || "0000000000000000".equals(devId) || "123456789".equals(devId)
                || "00000000-0000-0000-0000-000000000000".equals(devId)) {
            devId = generatorUUID();
        }
        return devId;
    }
}
