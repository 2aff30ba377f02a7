package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for the JDK's old JPEG codec (com.sun.image.codec.jpeg): reads a JPEG image.
 */
public interface JPEGImageDecoder {
    /**
     * Only this method; the JDK interface also had decodeAsRaster and decode-parameter methods.
     */
    BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException;
}
