package com.tencent.mm.sdk.openapi;

/** Switches the WeChat stand-in between leaving payments unpaid and paying them. */
public class WeChatPay {
    public static void setPaid(boolean paid) {
        WXAPIFactory.paid = paid;
    }
}
