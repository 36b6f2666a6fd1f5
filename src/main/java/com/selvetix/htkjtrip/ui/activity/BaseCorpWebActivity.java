/*
 * Base for web-hosting activities that registers each new instance as CorpConfig.actContext and
 * routes activity results. After the base handling, NativeScene gets the first chance. Only
 * results it does not handle are checked for the file-chooser code, and the selected URI is posted
 * as an OnFileSelected event.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.model.event.OnFileSelected;
import com.selvetix.htkjtrip.model.handler.NativeScene;

import org.greenrobot.eventbus.EventBus;

public class BaseCorpWebActivity extends BaseCorpActivity {
    public static final int FILE_CHOOSER_RESULT_CODE = 1024;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 统一通过 NativeScene 分发 native 回调
        boolean handled = NativeScene.onActivityResult(requestCode, resultCode, data);
        if (handled) {
            CorpLog.e("BaseCorpWebActivity", "onActivityResult: handled by NativeScene, requestCode=" + requestCode);
            return;
        }

        // 非 native 场景：只处理文件选择
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE: {
                Uri uri = null;
                // A cancel or missing data still posts an event, carrying a null URI, so
                // subscribers must handle null.
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                CorpLog.e("BaseCorpWebActivity", "onActivityResult: " + uri);
                EventBus.getDefault().post(new OnFileSelected(uri));
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each newly created instance replaces the previously stored context.
        CorpConfig.actContext = this;

    }


}
