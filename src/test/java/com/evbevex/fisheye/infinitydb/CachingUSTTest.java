/*
 * Checks that a CachingUniqueStringTable wrapped around a MemoryUST keeps answering after the
 * MemoryUST is disabled. In each test the first assertion confirms that the add reached the
 * underlying table. Disabling that table then makes any get, find or add on it throw, so a correct
 * result must come from the wrapper itself. One test reads the string back by id, and the other
 * re-adds it and expects the same id.
 */
package com.evbevex.fisheye.infinitydb;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.runners.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class CachingUSTTest {

    private MemoryUST memoryUst;

    /**
     * A fresh MemoryUST per test, so one test disabling it cannot affect the other.
     */
    @Before
    public void setUp() throws Exception {
        memoryUst = new MemoryUST();
    }

    @Test
    public void testBasicCaching() throws Exception {
        CachingUniqueStringTable cacheUst = new CachingUniqueStringTable(memoryUst);
        String testString = "hello";
        long id = cacheUst.add(testString);

        String delegateResult = memoryUst.get(id);
        Assert.assertEquals("Underlying Cache not working", testString, delegateResult);

        memoryUst.disable();

        String result = cacheUst.get(id);

        Assert.assertEquals("Cache not working", testString, result);
    }

    @Test
    public void testMultipleAdds() throws Exception {
        CachingUniqueStringTable cacheUst = new CachingUniqueStringTable(memoryUst);
        String testString = "hello";
        long id = cacheUst.add(testString);

        String delegateResult = memoryUst.get(id);
        Assert.assertEquals("Underlying Cache not working", testString, delegateResult);

        memoryUst.disable();

        long id2 = cacheUst.add(testString);

        Assert.assertEquals("Cache not working", id, id2);
    }

}
