/*
 * Checks that validate accepts every charset the action reports as available, and that an unknown
 * name yields exactly one action error with the given message.
 */
package com.atlassian.crucible.actions.create;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;

public class AddFileActionTest
{
    private AddFileAction addFileAction;

    @Before
    public void setUp() throws Exception
    {
        addFileAction = new AddFileAction();
    }

    @Test
    public void testValidateOK() throws Exception
    {
        Collection<String> availableCharsets = addFileAction.getAvailableCharsets();
        for (String charset : availableCharsets)
        {
            addFileAction.setCharset(charset);
            // Nothing is asserted here; the test passes as long as validate does not throw for any
            // listed charset.
            addFileAction.validate();
        }
    }

    @Test
    public void testValidateCharsetIncorrect() throws Exception
    {
        addFileAction.setCharset("not valid charset");
        addFileAction.validate();
        Collection<String> actionErrors = addFileAction.getActionErrors();

        // containsInAnyOrder with a single item also requires that no other error was recorded.
        assertThat(actionErrors, containsInAnyOrder("Charset \"not valid charset\" is invalid. Select the correct value."));
    }

}
