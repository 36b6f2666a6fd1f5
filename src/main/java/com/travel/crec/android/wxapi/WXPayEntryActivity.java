/*
 * Pay entry activity that adds no members and inherits all behaviour from WXBaseEntryActivity.
 */
package com.travel.crec.android.wxapi;

import com.selvetix.htkjtrip.share.wxapi.WXBaseEntryActivity;

public class WXPayEntryActivity extends WXBaseEntryActivity {

}
