package com.selvetix.htkjtrip.host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host side: Alipay (its app or its H5 cashier), to which PayTask hands an order and whose answer it
 * waits for. Alipay is not on this machine: this keeps the orders handed to it and gives the answer
 * the test sets, in the form PayTask returns ("resultStatus={..};memo={..};result={..}").
 */
public final class AlipayHost {

    private static final List<String> orders = new CopyOnWriteArrayList<>();
    private static volatile String answer;

    private AlipayHost() {
    }

    /** Alipay's next answers: resultStatus (9000 paid, 6001 cancelled, ...) and its result text. */
    public static void answer(String resultStatus, String result) {
        answer = "resultStatus={" + resultStatus + "};memo={};result={" + result + "}";
    }

    /** The orders handed to Alipay, oldest first. */
    public static List<String> orders() {
        return new ArrayList<>(orders);
    }

    public static void reset() {
        orders.clear();
        answer = null;
    }

    /** Alipay takes the order and answers. */
    public static String pay(String orderInfo) {
        orders.add(orderInfo);
        return answer;
    }
}
