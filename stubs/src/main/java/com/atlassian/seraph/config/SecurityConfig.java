// Stand-in for the Seraph security library's SecurityConfig (com.atlassian.seraph.config), handed
// to a RoleMapper's init; this project reads nothing from it.
package com.atlassian.seraph.config;

/**
 * Declares no methods, unlike Seraph's SecurityConfig, which has getters such as getAuthenticator
 * and getLoginURL.
 */
public interface SecurityConfig
{
}
