package com.evbevex.crucible.model;

/**
 * A problem was encountered dealing with a file revision
 */
public class FileRevisionException extends Exception
{
    /**
     * Checked exception raised when file revision information cannot be obtained.
     */
    public FileRevisionException(String string)
    {
        super(string);
    }

    public FileRevisionException(String string, Throwable throwable)
    {
        super(string, throwable);
    }

    public FileRevisionException(Throwable throwable)
    {
        super(throwable);
    }
}
