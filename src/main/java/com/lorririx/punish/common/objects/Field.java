/*
 * Immutable holder of a name, a text value and an inline flag, all fixed by the constructor.
 */
package com.lorririx.punish.common.objects;

public class Field {
    private final String name;
    private final String value;
    private final boolean inline;

    public Field(String name, String value, boolean inline) {
        this.name = name;
        this.value = value;
        this.inline = inline;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isInline() {
        return inline;
    }
}
