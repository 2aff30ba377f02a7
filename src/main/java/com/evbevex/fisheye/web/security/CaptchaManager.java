/*
 * Holds one process-wide jcaptcha image service and hands out random ids for captchas. The id from
 * makeCaptchaId is the key later passed both to fetch the image and to check the user's answer.
 */
package com.evbevex.fisheye.web.security;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.MD5;
import com.octo.captcha.service.CaptchaServiceException;
import com.octo.captcha.service.captchastore.FastHashMapCaptchaStore;
import com.octo.captcha.service.image.DefaultManageableImageCaptchaService;

import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class CaptchaManager {

    // source of random captcha ids
    private static final Random RANDOM;
    static {
        long t0 = System.currentTimeMillis();
        // heavy operation, cache the instance
        RANDOM = new SecureRandom();
        // Drawing one byte forces the generator to seed here, so the seeding time falls inside the
        // logged measurement rather than on the first id request.
        RANDOM.nextBytes(new byte[1]);
        long t1 = System.currentTimeMillis();
        Logs.PERF_LOG.debug("created SecureRandom in " + (t1-t0) + "ms");
    }

    private static final CaptchaManager INSTANCE = new CaptchaManager();

    private final DefaultManageableImageCaptchaService captcha;

    private CaptchaManager() {
        // built with its engine: the service's no-argument constructor first builds jcaptcha's
        // default engine, whose image filters are not on the class path
        captcha = new DefaultManageableImageCaptchaService(new FastHashMapCaptchaStore(), new CustomGimpyEngine(), 180, 100000, 75000);
    }

    public static CaptchaManager getInstance() {
        return INSTANCE;
    }

    public String makeCaptchaId() {
        int nRandom = 16;
        byte[] b = new byte[nRandom];
        // Calls on the shared generator are serialized across request threads.
        synchronized (RANDOM) {
            RANDOM.nextBytes(b);
        }
        // Each id is the hex encoding of 16 fresh random bytes.
        return MD5.hexEncode(b);
    }

    public BufferedImage getImageChallengeForID(String id, Locale locale) throws CaptchaServiceException {
        return captcha.getImageChallengeForID(id, locale);
    }

    public Boolean validateResponseForID(String id, String response) throws CaptchaServiceException {
        return captcha.validateResponseForID(id, response);
    }
}
