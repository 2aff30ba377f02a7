package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the JDK's old JPEG codec (com.sun.image.codec.jpeg, gone since JDK 7), which jcaptcha 1.0
 * calls: encoders and decoders on a stream, doing the work through javax.imageio's JPEG reader and writer.
 */
public class JPEGCodec {
    /**
     * Only the one-argument encoder and decoder factories; the JDK class also took JPEG parameter
     * objects.
     */
    public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
        return new JPEGImageEncoder() {
            public void encode(BufferedImage image) throws java.io.IOException {
                // the JPEG writer takes no alpha channel
                BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.getGraphics().drawImage(image, 0, 0, null);
                if (!ImageIO.write(rgb, "jpeg", out))
                    throw new ImageFormatException("no JPEG writer");
            }
        };
    }

    public static JPEGImageDecoder createJPEGDecoder(final InputStream in) {
        return new JPEGImageDecoder() {
            public BufferedImage decodeAsBufferedImage() throws java.io.IOException {
                // Accepts any format ImageIO reads, unlike the JDK decoder, which rejected
                // non-JPEG input.
                BufferedImage image = ImageIO.read(in);
                if (image == null)
                    throw new ImageFormatException("not a JPEG image");
                return image;
            }
        };
    }
}
