/*
 * The value stays null until setValue is first called, and each call replaces it for every caller
 * of getInstance.
 */
package com.ellera.clearview.gestures;

/**
 * Singleton holding a single string value.
 */
public class ValueHolder {
    private String value;
    private static final ValueHolder INSTANCE = new ValueHolder();
    public static ValueHolder getInstance() {
        return INSTANCE;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
}
