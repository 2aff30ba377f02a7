// Stand-in for the user-directory (Crowd) client's InvalidAuthenticationException
// (com.atlassian.crowd.integration.exception): wrong user name or password.
package com.atlassian.crowd.integration.exception;

public class InvalidAuthenticationException extends Exception
{
    public InvalidAuthenticationException(String message)
    {
        super(message);
    }
}
