/*
 * Checks that a chain of two validators runs both on the same value. Each stub validator adds one
 * message keyed by its own prefix plus the value, and the tests expect both keys in the shared
 * message collection, either directly or inside the thrown exception.
 */
package com.atlassian.fecru.gwt.admin.shared.validation;

import junit.framework.TestCase;

public class ValidatorChainTest extends TestCase
{
    private Validator<String> validator1;
    private Validator<String> validator2;

    @Override
    protected void setUp() throws Exception
    {
        // Keys the message as "validator1:" followed by the value, so validating "a" gives the key
        // "validator1:a" that the tests look up; it returns the same collection it was given
        // rather than a new one.
        validator1 = (o, valMessages) -> {
            valMessages.addMessage(new ValidationMessage("validator1:" + o, o));

            return valMessages;
        };

        validator2 = (o, valMessages) -> {
            valMessages.addMessage(new ValidationMessage("validator2:" + o, o));

            return valMessages;
        };
    }

    public void testChainValidated()
    {
        ValidationMessages messages = new ValidationMessages();

        new ValidatorChain<String>(validator1, validator2).validate("a", messages);

        assertNotNull(messages.getFor("validator1:a"));
        // Exactly one message under each key shows that each validator ran once for the value.
        assertEquals(1, messages.getFor("validator1:a").size());
        assertNotNull(messages.getFor("validator2:a"));
        assertEquals(1, messages.getFor("validator2:a").size());
    }

    public void testChainValidatedAndThrown()
    {
        // Both validators add a message, so the chain must throw with both messages.
        try {
            ValidatorChain.validateAndThrowIfNotEmpty("a", validator1, validator2);
            // Reached only when no exception is thrown, which fails the test.
            fail("Expected ValidationException");
        }
        catch (ValidationException e) {
            assertNotNull(e.getMessages().getFor("validator1:a"));
            assertEquals(1, e.getMessages().getFor("validator1:a").size());
            assertNotNull(e.getMessages().getFor("validator2:a"));
            assertEquals(1, e.getMessages().getFor("validator2:a").size());
        }
    }
}
