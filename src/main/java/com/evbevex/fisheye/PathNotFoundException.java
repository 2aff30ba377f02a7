package com.evbevex.fisheye;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;

/**
 * A requested path or revision that the repository cache does not hold; pages answer it with a 404.
 */
public class PathNotFoundException extends DbException {

    public PathNotFoundException(String message, RevInfoKey key) {
        // The message reads "message: key", with the key in its toString form.
        super(message + ": " + key);
    }
}
