/*
 * Seraph role mapper for trusted-application logins: a principal may log in only if it is a
 * UserLogin, and any role query fails with an exception.
 */
package com.atlassian.fisheye.trustedapplications;

import com.atlassian.seraph.auth.RoleMapper;
import com.atlassian.seraph.config.SecurityConfig;
import com.evbevex.fisheye.user.UserLogin;

import java.security.Principal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

@Component ("trustedApplicationsRoleMapper")
public class FisheyeRoleMapper implements RoleMapper {

    // Needs no setup, so the supplied map and security config are ignored.
    public void init(Map map, SecurityConfig securityConfig) {
    }

    public boolean hasRole(Principal principal, HttpServletRequest httpServletRequest, String s) {
        throw new UnsupportedOperationException("Roles not supported by FishEye nor needed for TrustedApps");
    }

    public boolean canLogin(Principal principal, HttpServletRequest httpServletRequest) {
        return principal instanceof UserLogin;
    }
}
