/*
 * Unit tests for ObservedValue. Each test starts from a value of 1 with one change handler that
 * records whether it fired and what value it received. The test then calls setValue and checks
 * those records, and tearDown removes the handler.
 */
package com.atlassian.fecru.gwt.admin.client.ui;

import com.google.gwt.event.shared.HandlerRegistration;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class ObservedValueTest {
    private boolean changed;
    private Integer changedValue;
    private ObservedValue<Integer> value;
    private HandlerRegistration rego;

    @Before
    public void setUp() throws Exception
    {
        changed = false;
        changedValue = null;
        value = new ObservedValue<Integer>(this, 1);
        rego = this.value.addValueChangeHandler(event -> {
            changed = true;
            changedValue = event.getValue();
        });
    }

    @After
    public void tearDown() throws Exception
    {
        rego.removeHandler();
    }

    @Test
    public void testChangedValue()
    {
        this.value.setValue(2);
        Assert.assertTrue(changed);
        // assertSame passes for 2 because autoboxing reuses cached Integer instances for small
        // values, so the event's value and the literal are the same object.
        Assert.assertSame(2, changedValue);
    }

    @Test
    public void testNullValue()
    {
        this.value.setValue(null);
        Assert.assertTrue(changed);
        Assert.assertSame(null, changedValue);
    }

    @Test
    public void testNoChangeEvent()
    {
        // Passing false as the second argument is expected to suppress the change event, so both
        // records keep their setUp values.
        this.value.setValue(1, false);
        Assert.assertFalse(changed);
        Assert.assertSame(null, changedValue);
    }

    @Test
    public void testHandlerRemoved()
    {
        this.rego.removeHandler();
        this.value.setValue(3, false);
        Assert.assertFalse(changed);
        Assert.assertSame(null, changedValue);
    }
}
