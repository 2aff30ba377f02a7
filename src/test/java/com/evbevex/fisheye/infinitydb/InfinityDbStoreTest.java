package com.evbevex.fisheye.infinitydb;

import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InfinityDbStoreTest {
    private static final _EntityClass ENTITY = new _EntityClass(50);
    private static final _EntityClass STRINGS = new _EntityClass(51);
    private static final _Attribute A = new _Attribute(1), B = new _Attribute(2);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File file;
    private InfinityDbHandle dbh;

    @Before
    public void setUp() throws Exception {
        file = new File(tmp.getRoot(), "var/data/test.bin");
        dbh = new InfinityDbHandle(file);
    }

    @After
    public void tearDown() throws Exception {
        dbh.close();
    }

    private EavEntityCu entity(long pk) throws Exception {
        return new EavEntityCu(dbh.get(), ENTITY, pk);
    }

    @Test
    public void valuesOfEachTypeComeBackInTheirOwnOrder() throws Exception {
        EavEntityCu e = entity(1);
        e.addLong(A, 10);
        e.addLong(A, -3);
        e.addLong(A, 2);
        e.addLong(A, Long.MIN_VALUE);
        e.addString(B, "b");
        e.addString(B, "ab");
        e.addString(B, "a");
        e.addString(B, "a\u0000");
        assertArrayEquals(new long[]{Long.MIN_VALUE, -3, 2, 10}, e.getLongs(A).toNativeArray());
        assertEquals(Arrays.asList("a", "a\u0000", "ab", "b"), e.getStrings(B));
        // one value per attribute after an update
        e.updateLong(A, 7);
        assertArrayEquals(new long[]{7}, e.getLongs(A).toNativeArray());
    }

    @Test
    public void scanStaysWithinItsEntity() throws Exception {
        entity(1).addLong(A, 100);
        entity(10).addLong(A, 1000);
        entity(2).addLong(A, 200);
        entity(-1).addLong(A, -100);
        assertArrayEquals(new long[]{100}, entity(1).getLongs(A).toNativeArray());
        assertEquals(200, entity(2).getLong(A, 0));
        assertFalse(entity(3).exists());
        assertEquals(-5, entity(3).getLong(A, -5));
        assertNull(entity(1).getString(B, null));
    }

    @Test
    public void deletingAnEntityRemovesItsRangeOnly() throws Exception {
        EavEntityCu one = entity(1), two = entity(2);
        one.createPK();
        one.updateString(A, "x");
        one.addLong(B, 5);
        two.updateString(A, "y");
        one.deleteValues(A);
        assertNull(one.getString(A, null));
        assertEquals(5, one.getLong(B, 0));
        one.deleteEntity();
        assertFalse(one.exists());
        assertTrue(two.exists());
        assertEquals("y", two.getString(A, null));
    }

    @Test
    public void committedDataSurvivesReopeningAndUncommittedDataDoesNot() throws Exception {
        UniqueStringTable strings = new UniqueStringTable(dbh, STRINGS);
        char[] big = new char[1500];
        Arrays.fill(big, 'z');
        String longString = new String(big);
        long hello = strings.add("hello");
        long longId = strings.add(longString);
        assertEquals(hello, strings.add("hello"));
        entity(4).updateString(A, "kept");
        dbh.commit();

        strings.add("lost");
        entity(4).updateString(A, "changed");
        dbh.rollback();
        assertEquals("kept", entity(4).getString(A, null));
        strings.add("dropped at close");
        dbh.close();

        dbh = new InfinityDbHandle(file);
        strings = new UniqueStringTable(dbh, STRINGS);
        assertEquals(hello, strings.find("hello"));
        assertEquals("hello", strings.get(hello));
        assertEquals(longString, strings.get(longId));
        assertEquals(UniqueStringTable.NOT_FOUND_ID, strings.find("lost"));
        assertEquals(UniqueStringTable.NOT_FOUND_ID, strings.find("dropped at close"));
        assertEquals("kept", entity(4).getString(A, null));
        // ids go on from the last committed one
        assertEquals(longId + 1, strings.add("next"));
    }
}
