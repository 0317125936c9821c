/*
 * Records one order process step as a name and a time string; being Serializable lets
 * OrderDetailBean's Process list serialize its elements.
 */
package com.brivevex.com.brivevex.bean;

import java.io.Serializable;

public class ProcessBean implements Serializable{
    public String getProcessName() {
        return ProcessName;
    }

    public void setProcessName(String processName) {
        ProcessName = processName;
    }

    public String getProcessTime() {
        return ProcessTime;
    }

    public void setProcessTime(String processTime) {
        ProcessTime = processTime;
    }

    private String ProcessName;
    private String ProcessTime;
}
