// Stand-in for the user-directory (Crowd) client's ObjectNotFoundException
// (com.atlassian.crowd.integration.exception): no such user or group.
package com.atlassian.crowd.integration.exception;

public class ObjectNotFoundException extends Exception
{
    public ObjectNotFoundException(String message)
    {
        super(message);
    }
}
