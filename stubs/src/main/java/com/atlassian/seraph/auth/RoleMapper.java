// Stand-in for the Seraph security library's RoleMapper (com.atlassian.seraph.auth): decides
// whether a principal may log in and holds a role.
package com.atlassian.seraph.auth;

import com.atlassian.seraph.config.SecurityConfig;

import java.security.Principal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface RoleMapper
{
    void init(Map params, SecurityConfig config);

    boolean hasRole(Principal user, HttpServletRequest request, String role);

    boolean canLogin(Principal user, HttpServletRequest request);
}
