package com.selvetix.htkjtrip.util.oaid;

/**
 * 对接MITT SDK的相关存储常量
 */
class MittConstants {
    public static final String SUPPORT_MIIT = "supportMiit";
    public static final String MiitOAID = "miitOAID";
    public static final String MiitAAID = "miitAAID";
    public static final String MiitVAID = "miitVAID";
    public static final String PREVIOUS_OAID = "preOAID";
}
