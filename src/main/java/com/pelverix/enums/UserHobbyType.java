/*
 * A single constant, woman, holds the int 2, which getValue returns unchanged.
 */
package com.pelverix.enums;

/**
 * Reading preferences a user can pick; the value is the tag id the server knows.
 */
public enum UserHobbyType {
    woman(2);

    private final int value;

    UserHobbyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
