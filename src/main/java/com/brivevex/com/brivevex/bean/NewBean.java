/*
 * Holds one message as plain fields. Dbhelper.insertdb writes msgId, time, context (into the
 * column message) and msgType as one row, and msgId is the value used to tell stored messages
 * apart.
 */
package com.brivevex.com.brivevex.bean;

/**
 * A user message. context holds the message text, not an Android Context.
 */
public class NewBean {
    private String msgId;
    private String time;
    private String context;
    private int msgType;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
