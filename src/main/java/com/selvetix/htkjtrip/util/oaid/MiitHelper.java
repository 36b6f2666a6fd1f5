package com.selvetix.htkjtrip.util.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

/**
 * Miit helper
 */
class MiitHelper implements IIdentifierListener {


    private static final String TAG = "MiitHelper";

    private AppIdsUpdater listener;

    public MiitHelper(AppIdsUpdater listener) {
        this.listener = listener;
    }

    /**
     * 初始化MSA SDK并注册回调
     *
     * @param context   上下文
     * @return 结果
     */
    private int CallFromReflect(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean support, IdSupplier idSupplier) {
        if (idSupplier == null) {
            return ;
        }
        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();
        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(support ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");

        CorpLog.e(TAG, builder.toString());
        if (listener != null) {
            listener.onIdsAvalid(support, oaid, vaid, aaid);
        }

    }

    /**
     * 获取oaid/vaid/aaid
     */
    public void getDeviceIds(Context cxt) {
        System.currentTimeMillis();
        int nres = CallFromReflect(cxt);
        System.currentTimeMillis();
        final String tipMsg1 = "return value: " + String.valueOf(nres);

        CorpLog.d(getClass().getSimpleName(), tipMsg1);
    }

    public interface AppIdsUpdater {
        void onIdsAvalid(boolean isOk,String oaid, String vaid, String aaid);
    }
}
