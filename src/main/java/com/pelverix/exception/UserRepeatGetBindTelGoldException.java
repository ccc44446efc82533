/*
 * A checked exception that carries only the server's message, passed unchanged to Exception.
 */
package com.pelverix.exception;

/**
 * The server refused the bind-phone reward: the user already claimed it.
 */
public class UserRepeatGetBindTelGoldException extends Exception {

    public UserRepeatGetBindTelGoldException(String message) {
        super(message);
    }
}
