package com.sun.image.codec.jpeg;

/**
 * Stand-in for the JDK's old JPEG codec (com.sun.image.codec.jpeg, gone since JDK 7), which jcaptcha 1.0's
 * captcha images use when they are serialized: the error of an image that can't be read or written as JPEG.
 */
public class ImageFormatException extends RuntimeException {
    public ImageFormatException(String message) {
        super(message);
    }
}
