package com.evbevex.fisheye.web.security;

import com.opensymphony.webwork.interceptor.ServletResponseAware;
import com.opensymphony.xwork.ActionSupport;

import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

/**
 * The sign-up page's captcha image for its captcha id, as PNG.
 */
public class CaptchaImageAction extends ActionSupport implements ServletResponseAware {
    private String captchaid;
    private HttpServletResponse response;

    public void setCaptchaid(String captchaid) {
        this.captchaid = captchaid;
    }

    public void setServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    public String execute() throws Exception {
        response.setContentType("image/png");
        // The image must not be stored, so each load of the page fetches a fresh challenge.
        response.setHeader("Cache-Control", "no-store");
        OutputStream out = response.getOutputStream();
        ImageIO.write(CaptchaManager.getInstance().getImageChallengeForID(captchaid, getLocale()), "png", out);
        out.flush();
        // NONE because the image is already written and no result page follows.
        return NONE;
    }
}
