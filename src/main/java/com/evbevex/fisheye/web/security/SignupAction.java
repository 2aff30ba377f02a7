/*
 * Lets a visitor register as a built-in user, adding a CAPTCHA check to the user-add form.
 * doDefault issues a fresh captcha id for the form. validate runs its checks in order: signup must
 * be enabled, then the inherited user validation, then the captcha answer.
 */
package com.evbevex.fisheye.web.security;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.web.admin.actions.user.UserAddAction;
import com.octo.captcha.service.CaptchaServiceException;

public class SignupAction extends UserAddAction {
    private String captchaid;
    private String captchaResponse;

    public String getCaptchaid() {
        return captchaid;
    }

    public void setCaptchaid(String captchaid) {
        this.captchaid = captchaid;
    }

    public void setCaptchaResponse(String captchaResponse) {
        this.captchaResponse = captchaResponse;
    }


    public String doDefault() throws Exception {
        // Each display of the form gets a new id before the inherited default handling runs.
        captchaid = CaptchaManager.getInstance().makeCaptchaId();
        return super.doDefault();
    }

    public String execute() {
        return super.execute();
    }

    public void validate() {
        boolean signupEnabled = AppConfig.getsConfig().getConfig().getSecurity().getBuiltIn().getSignup().getEnabled();
        if (!signupEnabled) {
            addActionError("Signup disabled.");
            return;
        }
        
        // built-in authentication
        user.setAuthType(1);
        // The auth type is set before super.validate so that the inherited checks see the built-in
        // type.
        super.validate();
        if (hasErrors()) return;

        if (StringUtil.nullOrEmpty(captchaid)) {
            addActionError("Internal problem with CAPTCHA.");
            return;
        }

        if (StringUtil.nullOrEmpty(captchaResponse)) {
            addFieldError("captchaResponse", "Please enter the word in the image.");
            return;
        }

        // If the service throws, valid stays null, so the user gets both the action error and the
        // field error.
        Boolean valid = null;
        try {
            valid = CaptchaManager.getInstance().validateResponseForID(captchaid, captchaResponse);
        } catch (CaptchaServiceException e) {
            Logs.APP_LOG.info("problem validating captcha", e);
            addActionError("Internal problem with CAPTCHA.");
        }
        
        if (valid == null || !valid) {
            addFieldError("captchaResponse", "Incorrect, try again.");
        }

    }
}
