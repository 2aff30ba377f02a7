/*
 * Checks StringComparator.IGNORE_CASE_INSTANCE: case alone never makes strings differ, null sorts
 * before any string, and a sort of mixed-case and accented names comes out in dictionary-like
 * order.
 */
package com.evbevex.fisheye.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

public class StringComparatorTest extends TestCase
{
    public void testCompare()
    {
        StringComparator iComp = StringComparator.IGNORE_CASE_INSTANCE;
        assertEquals(0, iComp.compare("Ardvark", "ardvark"));
        assertEquals(0, iComp.compare("ardvark", "ardvark"));

        assertTrue(iComp.compare(null, "ardvark") < 0);
        assertTrue(iComp.compare("Ardvark", null) > 0);

        assertTrue(iComp.compare("Ardvark", "Brian") < 0);
        assertTrue(iComp.compare("Brian", "ardvark") > 0);

        // In plain char order "ab-c" would come first because '-' precedes 'c', so this asserts
        // the hyphen is not weighed by its code.
        assertTrue(iComp.compare("abc", "ab-c") < 0);

        String[] someStrings = new String[] {"Chloé", "Raoul", "Real", "Rico", "Réal", "charlotte"};
        // é sorts right after plain e ("Real", "Réal", "Rico"), and lowercase "charlotte" sorts
        // before "Chloé".
        String[] sortedStrings = new String[] {"charlotte", "Chloé", "Raoul", "Real", "Réal", "Rico"};

        // Arrays.asList is backed by someStrings, so the sort reorders that array in place.
        List<String> strings = Arrays.asList(someStrings);
        Collections.sort(strings, iComp);
        assertTrue(Arrays.deepEquals(strings.toArray(), sortedStrings));
    }
}
