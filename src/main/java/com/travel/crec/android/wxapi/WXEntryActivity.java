package com.travel.crec.android.wxapi;

import com.selvetix.htkjtrip.share.wxapi.WXBaseEntryActivity;

/**
 * The WeChat SDK delivers share results to this exact class name and package.
 */
public class WXEntryActivity extends WXBaseEntryActivity {

}
