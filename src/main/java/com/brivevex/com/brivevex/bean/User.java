/*
 * Exposes the member's mobile number read-only, and nothing here sets it.
 */
package com.brivevex.com.brivevex.bean;

public class User {
    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
