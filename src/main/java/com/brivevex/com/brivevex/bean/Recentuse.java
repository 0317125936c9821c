package com.brivevex.com.brivevex.bean;

/**
 * A recently used service category, read back from the local database.
 */
public class Recentuse {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
