package com.evbevex.fisheye.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class VariableSubstituterTest {

    @Test
    public void replacesEveryKnownReference() {
        Properties props = new Properties();
        props.setProperty("fisheye.inst", "/inst");
        assertEquals("jdbc:hsqldb:file:/inst/var/data/crudb/crucible",
                VariableSubstituter.substituteRefs("jdbc:hsqldb:file:${fisheye.inst}/var/data/crudb/crucible", props));

        // A raw Map works as the variable source in the same way as Properties.
        Map vars = new HashMap();
        vars.put("USERNAME", "bob");
        assertEquals("(&(uid=bob)(cn=bob))", VariableSubstituter.substituteRefs("(&(uid=${USERNAME})(cn=${USERNAME}))", vars));
    }

    @Test
    public void unknownOrUnclosedReferencesStay() {
        Map vars = new HashMap();
        vars.put("a", "1");
        // Unknown names and an unclosed "${" are left in the output as they are.
        assertEquals("1 ${b} ${a", VariableSubstituter.substituteRefs("${a} ${b} ${a", vars));
    }

    @Test
    public void valuesAreNotSubstitutedAgain() {
        Map vars = new HashMap();
        vars.put("a", "${b}");
        vars.put("b", "x");
        // Substitution is a single pass, so a value that holds a reference is not expanded again.
        assertEquals("${b}", VariableSubstituter.substituteRefs("${a}", vars));
    }
}
