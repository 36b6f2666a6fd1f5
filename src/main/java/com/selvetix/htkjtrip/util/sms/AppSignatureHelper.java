package com.selvetix.htkjtrip.util.sms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class AppSignatureHelper {
    private static final String TAG = "AppSignature";
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHARS = 11;
    private static final int HASH_LENGTH = 11;

    private final Context context;

    public AppSignatureHelper(Context context) {
        this.context = context;
    }

    /**
     * 获取应用签名哈希列表
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();

        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            Signature[] signatures;

            // 根据 Android 版本获取签名
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android 9+ 使用新的签名 API
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = packageInfo.signingInfo.hasMultipleSigners()
                        ? packageInfo.signingInfo.getApkContentsSigners()
                        : packageInfo.signingInfo.getSigningCertificateHistory();
            } else {
                // Android 8 及以下使用旧版 API
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        packageName, PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }

            // 计算每个签名的哈希值
            for (Signature signature : signatures) {
                String hash = hash(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(hash);
                    new StringBuilder().append("签名哈希: ").append(hash);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            new StringBuilder().append("无法获取包信息: ").append(e.getMessage());
        }

        appCodes.isEmpty();

        return appCodes;
    }

    /**
     * 计算签名的哈希值
     * 格式: SHA-256(包名 + 空格 + 签名字符串)
     */
    private static String hash(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

            // 更新摘要数据
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));

            // 取哈希值的前 9 字节
            byte[] hashSignature = messageDigest.digest();
            hashSignature = Arrays.copyOfRange(hashSignature, 0, NUM_HASHED_BYTES);

            // 使用 Base64 编码
            String base64Hash = Base64.encodeToString(hashSignature,
                    Base64.NO_WRAP | Base64.URL_SAFE);

            // 返回前 11 个字符
            return base64Hash.substring(0, NUM_BASE64_CHARS);

        } catch (NoSuchAlgorithmException e) {
            new StringBuilder().append("SHA-256 不可用: ").append(e.getMessage());
            return null;
        }
    }

    /**
     * 调试方法：计算签名信息
     */
    public static void printAppHashes(Context context) {
        new StringBuilder().append("包名: ").append(context.getPackageName());

        AppSignatureHelper helper = new AppSignatureHelper(context);
        ArrayList<String> hashes = helper.getAppSignatures();

        for (int i = 0; i < hashes.size(); i++) {
            new StringBuilder().append("哈希[").append(i).append("]: ").append(hashes.get(i));
        }
    }
}
