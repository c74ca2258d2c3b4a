package com.fenranix.auth.exception;

/**
 ** Call the initialization method invalid exception
 **/
public class InvalidInitArgumentExcepton extends RuntimeException {
    public InvalidInitArgumentExcepton(String message) {
        super(message);
    }
}
