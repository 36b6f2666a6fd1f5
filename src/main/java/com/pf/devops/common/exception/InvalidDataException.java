package com.pf.devops.common.exception;

/**
 * 事件名或事件属性不合法
 */
public class InvalidDataException extends Exception {

    public InvalidDataException(String message) {
        super(message);
    }
}
