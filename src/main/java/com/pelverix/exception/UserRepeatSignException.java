/*
 * A checked exception whose message goes straight to Exception's constructor.
 */
package com.pelverix.exception;

/**
 * The server refused a sign-in: the user already signed in today.
 */
public class UserRepeatSignException extends Exception {

    public UserRepeatSignException(String message) {
        super(message);
    }
}
