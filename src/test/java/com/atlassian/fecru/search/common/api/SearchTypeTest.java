/*
 * Guards against duplicated SearchType entries. Every constant must have non-null singular and
 * plural descriptions. Its singular description, plural description, ordinal and any non-null hint
 * must each differ from those of every other constant.
 */
package com.atlassian.fecru.search.common.api;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public final class SearchTypeTest
{
    @Test
    public void testForCopyPaste()
    {
        final int numTypes = SearchType.values().length;
        final Set<String> descriptionSingular = new HashSet<String>(numTypes);
        final Set<String> descriptionPlural = new HashSet<String>(numTypes);
        final Set<String> hints = new HashSet<String>(numTypes);
        final Set<String> ordinals = new HashSet<String>(numTypes);

        for (SearchType type : SearchType.values())
        {
            assertNotNull(type.getDescriptionSingular());
            assertNotNull(type.getDescriptionPlural());
            // Set.add returns false for a value already present, so if any earlier type has the
            // same value, the test fails here.
            assertTrue(descriptionSingular.add(type.getDescriptionSingular()));
            assertTrue(descriptionPlural.add(type.getDescriptionPlural()));
            if (type.getHint() != null)
                assertTrue(hints.add(type.getHint()));
            assertTrue(ordinals.add(type.getOrdinal()));
        }
    }
}
