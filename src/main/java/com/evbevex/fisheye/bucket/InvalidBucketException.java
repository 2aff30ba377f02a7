/*
 * Checked exception, visible only in this package, that carries just a message.
 */
package com.evbevex.fisheye.bucket;

class InvalidBucketException extends Exception {
    public InvalidBucketException(String msg) {
        super(msg);
    }
}
