package com.selvetix.htkjtrip.util.sms;

public abstract class SmsReservedBaseFour {
}
