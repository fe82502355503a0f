/*
 * Holds a chip's label, value kind and value; FenleroChipSelector writes a newly picked date range
 * back into value.
 */
package com.fenlero.driver;

/**
 * One chip of a FenleroChipSelector: its label, what kind of value it holds, and the value.
 */
public class FenleroChipItem {

    public enum Type {STRING, DATE_STRING, DATERANGE}

    String label;
    Type type;
    Object value;

    public FenleroChipItem(String label, Type type, Object value) {
        this.label = label;
        this.type = type;
        this.value = value;
    }
}
