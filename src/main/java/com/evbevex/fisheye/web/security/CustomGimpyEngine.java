package com.evbevex.fisheye.web.security;

import com.octo.captcha.component.image.backgroundgenerator.UniColorBackgroundGenerator;
import com.octo.captcha.component.image.fontgenerator.RandomFontGenerator;
import com.octo.captcha.component.image.textpaster.RandomTextPaster;
import com.octo.captcha.component.image.wordtoimage.ComposedWordToImage;
import com.octo.captcha.component.word.wordgenerator.RandomWordGenerator;
import com.octo.captcha.engine.image.ListImageCaptchaEngine;
import com.octo.captcha.image.gimpy.GimpyFactory;

import java.awt.Color;

/**
 * The sign-up page's captcha: a few letters and digits, in random fonts, on a plain background.
 * Letters that are easily confused (o/0, l/1, i) are left out.
 */
public class CustomGimpyEngine extends ListImageCaptchaEngine {

    protected void buildInitialFactories() {
        RandomWordGenerator words = new RandomWordGenerator("abcdefghjkmnpqrstuvwxyz23456789");
        // Words of 5 to 6 characters from the alphabet above, drawn in black.
        RandomTextPaster paster = new RandomTextPaster(new Integer(5), new Integer(6), Color.BLACK);
        // A plain white background, 200 by 70 pixels.
        UniColorBackgroundGenerator background = new UniColorBackgroundGenerator(new Integer(200), new Integer(70), Color.WHITE);
        // Font sizes range from 28 to 34.
        RandomFontGenerator fonts = new RandomFontGenerator(new Integer(28), new Integer(34));
        addFactory(new GimpyFactory(words, new ComposedWordToImage(fonts, background, paster)));
    }
}
