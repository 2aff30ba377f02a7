/*
 * Lexes a code snippet with the syntax definition found for a file name that each subclass
 * supplies, then checks the resulting regions against expected start, end and type or property
 * values. Subclasses supply only that file name: assertRegions lexes through lex, formats failure
 * messages with toString, and takes property maps that kvp builds for the Map form of an expected
 * region.
 */
package com.evbevex.fisheye.syntax;

import com.evbevex.fisheye.config.SyntaxDefinitions;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public abstract class SyntaxTestBase {
    /**
     * Takes args in triples of start, end and expectation, e.g. (0, 4, "keyword", 5, 9,
     * kvp("type", "string")) expects exactly two regions. Start and end are compared as Integer
     * objects, so they must be int or Integer values. A third value that is neither a String nor a
     * Map checks only the bounds.
     */
    protected void assertRegions(String snippet, Object... args) {
        Assert.assertTrue("You must specify sets of three region properties to assert: start (int), end (int) and type (String)", args.length % 3 == 0);

        List<Region> regions = lex(snippet);
        int expectedRegionCount = args.length / 3;

        Assert.assertEquals("Wrong number of regions found for snippet:\n" + snippet + "\n" + toString(regions), expectedRegionCount, regions.size());

        for (int i = 0; i < regions.size(); i++) {
            Assert.assertEquals("Incorrect region for snippet:\n" + snippet + "\n" + i + " start: " + regions.get(i), args[i * 3], Integer.valueOf(regions.get(i).getStart()));
            Assert.assertEquals("Incorrect region for snippet:\n" + snippet + "\n" + i + " end: " + regions.get(i), args[i * 3 + 1], Integer.valueOf(regions.get(i).getEnd()));
            if (args[i * 3 + 2] instanceof String) {
                Assert.assertEquals("Incorrect region for snippet:\n" + snippet + "\n" + i + " type: " + regions.get(i), args[i * 3 + 2], regions.get(i).getPropertyValue("type"));
            } else if (args[i * 3 + 2] instanceof Map) {
                // The region may carry extra properties; a check fails only on entries that are
                // missing from the region or that hold a different value.
                Map<String, String> map = (Map) args[i * 3 + 2];
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    MapDifference<String, String> difference = Maps.difference(regions.get(i).getProperties(), map);
                    Map<String, String> entriesNotPresent = difference.entriesOnlyOnRight();
                    Assert.assertEquals("Region for snippet:\n" + snippet + "\n" + i + " lacks the following properties/values: " + entriesNotPresent, 0L, entriesNotPresent.size());
                    Assert.assertTrue("Region for snippet:\n" + snippet + "\n" + i + " has differing property values: " + difference.entriesDiffering(), difference.entriesDiffering().isEmpty());
                }
            }
        }
    }

    private String toString(List<Region> regions) {
        StringBuilder str = new StringBuilder();
        for (Region region: regions) {
            str.append(region).append("\n");
        }
        return str.toString();
    }

    private List<Region> lex(String input) {
        SyntaxDefinitions syntaxDefinitions = new SyntaxDefinitions(
                Collections.singletonList(new File(FisheyeTestEnv.WORKSPACE_DIR, FisheyeTestEnv.DIST_SYNTAX_DIR))
        );
        // The syntax definitions are rebuilt from disk on every call, and the definition is chosen
        // by the subclass's dummy file name.
        SyntaxDefinition definition = syntaxDefinitions.getSyntaxDefinitionForFile(getDummyFileName());
        RegionList regionList = new RegionList();

        definition.generateRegions(new InputState(input), regionList);
        // assume for now no errors appear in input
        return regionList.asList();
    }

    protected abstract String getDummyFileName();

    /**
     * Reads alternating keys and values, so kvp("type", "keyword") gives {type=keyword}. A
     * repeated key keeps its last value, and an odd count throws on the missing value.
     */
    protected Map<String, String> kvp(String... kvps) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kvps.length; i += 2) {
            map.put(kvps[i], kvps[i+1]);
        }
        return map;
    }
}
