/*
 * Checks that ProjectData trims surrounding whitespace from the name, so "  test  " reads back as
 * "test", and that a null name or key is stored and returned as null.
 */
package com.atlassian.crucible.actions.admin.project;

import com.atlassian.crucible.actions.admin.project.data.ProjectData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ProjectDataTest
{

    @Test
    public void testSetName() throws Exception
    {
        ProjectData data = new ProjectData();
        data.setName("  test  ");
        assertEquals("test", data.getName());

        data.setName(null);
        assertNull(data.getName());
    }

    @Test
    public void testSetKey() throws Exception
    {
        ProjectData data = new ProjectData();
        data.setName("  test  ");
        assertEquals("test", data.getName());

        data.setKey(null);
        assertNull(data.getKey());
    }
}
