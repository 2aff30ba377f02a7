package com.atlassian.fisheye.hg;

import com.evbevex.crucible.revision.diff.HashMatchType;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionIdentifier;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class HgCacheTest extends HgTestBase{

    private Map<Path, RevisionIdentifier> getRevisionIdMap(final String path, final String hash, final HashMatchType matchtype) {
        // The second Path argument is passed as true; the map holds exactly one entry, so each
        // resolution checks one path.
        return ImmutableMap.of(new Path(path, true), new RevisionIdentifier(hash, matchtype));
    }

    /**
     * Requires exactly one resolved entry and checks its hash, so a lookup that resolves nothing
     * fails here rather than passing.
     */
    private void assertRevisionResolved(final String expected, final Map<Path, String> actual) {
        Assert.assertEquals("Expected 1 item in map, got " + actual.size(), 1, actual.size());

        final String actualHash = actual.values().iterator().next();
        Assert.assertEquals("Expected commit hash " + expected + " got " + actualHash, expected, actualHash);
    }

    @Test
    public  void testResolveRevisionsForPatchUsingLatestDefaultCS() throws Exception {
        slurpDump("hg-revision-resolve-test");

        //resolve a modified file using latest known revision
        Map<Path, String> resolvedHashes = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "(no revision)", HashMatchType.CONTENT));
        assertRevisionResolved("1e98a16c469d9b1afc18f777db7c2ba8624b25f5", resolvedHashes);

        // resolve a modified, but unchanged file using latest known revision
        resolvedHashes = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "(no revision)", HashMatchType.CONTENT));
        assertRevisionResolved("394e6398c09f78ccbde7d7fb9f8ca65444c37389", resolvedHashes);

        // resolve a source of a copied file using latest known revision
        resolvedHashes = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "copy source", HashMatchType.CONTENT));
        assertRevisionResolved("1e98a16c469d9b1afc18f777db7c2ba8624b25f5", resolvedHashes);

        // resolve a source of a moved file using latest known revision
        resolvedHashes = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "move source", HashMatchType.CONTENT));
        assertRevisionResolved("1e98a16c469d9b1afc18f777db7c2ba8624b25f5", resolvedHashes);

        // destination of a copied file using latest known revision - destination is not in the head revision
        resolvedHashes = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2_copied.java", "(no revision)", HashMatchType.CONTENT));
        // The copied or moved destination is absent from the head revision, so nothing resolves
        // and the map is empty, whether or not a copy or move source is named.
        Assert.assertEquals("If file doesn't exist on HEAD, it should fail to resolve", 0L, resolvedHashes.size());

        // destination of a copied file using latest known revision - source is a file that exists in HEAD
        resolvedHashes = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2_copied.java", "copy source", HashMatchType.CONTENT));
        Assert.assertEquals("If file doesn't exist on HEAD, it should fail to resolve", 0L, resolvedHashes.size());

        // destination of a moved file using latest known revision
        resolvedHashes = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1_moved.java", "move source", HashMatchType.CONTENT));
        Assert.assertEquals("If file doesn't exist on HEAD, it should fail to resolve", 0L, resolvedHashes.size());
    }
}
