package com.evbevex.fisheye.user.crowd;

import com.atlassian.crowd.integration.soap.SOAPAttribute;
import com.atlassian.crowd.integration.soap.SOAPPrincipal;
import com.evbevex.fisheye.user.BaseAuth;
import com.evbevex.fisheye.user.FEUser;

/**
 * The result of a Crowd authentication: the Crowd principal and the Crowd session token seen at
 * login (null without SSO), which CrowdAuth updates when the session changes.
 */
public class CrowdAuthTok extends BaseAuth.AuthTok
{
    private final SOAPPrincipal principal;
    /**
     * Package-visible and not final, so the token can be replaced when the Crowd session changes.
     */
    String initialToken;

    public CrowdAuthTok(SOAPPrincipal principal, String initialToken)
    {
        this.principal = principal;
        this.initialToken = initialToken;
    }

    public String getEmail()
    {
        return getAttribute("mail");
    }

    public String getUsername()
    {
        return principal.getName();
    }

    public String getDisplayName()
    {
        return getAttribute("displayName");
    }

    public int getAuthType()
    {
        return FEUser.AUTH_CROWD;
    }

    /**
     * Returns the first value of the first attribute with this name that has any values; null when
     * none has.
     */
    private String getAttribute(String name)
    {
        if (principal.getAttributes() != null)
        {
            for (SOAPAttribute a : principal.getAttributes())
            {
                if (name.equals(a.getName()) && a.getValues() != null && a.getValues().length > 0)
                    return a.getValues()[0];
            }
        }
        return null;
    }
}
