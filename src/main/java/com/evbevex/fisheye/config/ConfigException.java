package com.evbevex.fisheye.config;

/**
 * An invalid or unusable configuration.
 */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString.
     */
    public ConfigException(Throwable cause) {
        super(cause);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
