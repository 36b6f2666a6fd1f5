/*
 * Stand-in for eaio-uuid's com.eaio.uuid.UUID: the served jars have no UUID(Context) and do not
 * compile on Java 17. A time-based (version 1) id: 60 bits of time in 100 ns steps since 1582-10-15,
 * never the same twice in this process, then a random clock sequence and a node. UUID(Context)
 * derives the node from the device's ANDROID_ID; UUID() and a device without one use a random node
 * (marked as such by the multicast bit).
 */
package com.eaio.uuid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.SecureRandom;

public class UUID {
    private static final long GREGORIAN_TO_UNIX_100NS = 0x01B21DD213814000L;
    private static final long MULTICAST_BIT = 0x010000000000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long CLOCK_SEQ_AND_VARIANT = 0x8000000000000000L | ((RANDOM.nextLong() & 0x3FFFL) << 48);
    private static final long RANDOM_NODE = (RANDOM.nextLong() & 0xFFFFFFFFFFFFL) | MULTICAST_BIT;
    private static long lastTime;

    private final long time;
    private final long clockSeqAndNode;

    public UUID() {
        this(RANDOM_NODE);
    }

    public UUID(Context context) {
        this(nodeOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    private UUID(long node) {
        time = nextTime();
        clockSeqAndNode = CLOCK_SEQ_AND_VARIANT | node;
    }

    private static long nodeOf(String androidId) {
        if (TextUtils.isEmpty(androidId)) {
            return RANDOM_NODE;
        }
        long hash = 1125899906842597L;
        for (int i = 0; i < androidId.length(); i++) {
            hash = 31 * hash + androidId.charAt(i);
        }
        return (hash & 0xFFFFFFFFFFFFL) | MULTICAST_BIT;
    }

    private static synchronized long nextTime() {
        long now = System.currentTimeMillis() * 10000 + GREGORIAN_TO_UNIX_100NS;
        lastTime = now > lastTime ? now : lastTime + 1;
        return lastTime;
    }

    /**
     * The 8-4-4-4-12 hex form.
     */
    @Override
    public String toString() {
        long mostSigBits = (time << 32) | ((time >>> 16) & 0xFFFF0000L) | 0x1000L | ((time >>> 48) & 0x0FFFL);
        return new java.util.UUID(mostSigBits, clockSeqAndNode).toString();
    }
}
