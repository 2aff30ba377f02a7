package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for the JDK's old JPEG codec (com.sun.image.codec.jpeg): writes an image as JPEG.
 */
public interface JPEGImageEncoder {
    void encode(BufferedImage image) throws IOException, ImageFormatException;
}
