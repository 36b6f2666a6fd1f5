package com.selvetix.htkjtrip.util.sms;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.selvetix.htkjtrip.util.RomUtils;

/**
 * This class is a ContentObserver to observe when there is a new incoming SMS
 *
 */
public class SMSContentObserver extends ContentObserver {
    private Context mContext;
    private Handler mHandler;
    private Cursor cursor = null;
    private Uri mUri;
    private String code;

    public SMSContentObserver(Activity context, Handler handler) {
        super(handler);
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri.toString().equals("content://sms/raw")) {
            return;
        }

        Uri inbox = Uri.parse("content://sms/inbox");
        mUri = uri;
        String[] PROJECTION = new String[] { "address", "body"};
        if (RomUtils.isXiaomi()){
            // 小米系统上不带投影和筛选条件查询
            cursor = mContext.getContentResolver().query(inbox, null, null, null, "date desc");
        }
        else {
            cursor = mContext.getContentResolver().query(inbox, PROJECTION, "read=?", new String[]{"0"}, "date desc");
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) { // must check the result to prevent exception
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String smsCode;
                if (body.contains("【示例站】验证码")) {
                    smsCode = body.substring(9, 15);
                }else {
                    cursor.close();
                    return;
                }
                Message msg = Message.obtain();
                msg.obj = smsCode;
                mHandler.sendMessage(msg);
            }
            cursor.close();
        }

    }

}
