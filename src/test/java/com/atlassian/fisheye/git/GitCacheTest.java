/*
 * Checks how the Git cache's resolveRevisionsForPatch maps a file path plus a revision hint to the
 * commit a patch should be applied against, using the repository loaded from the "gitcachetest"
 * dump. Each test loads the dump first, builds a one-entry request with getRevisionIdMap, and
 * checks the single result with assertRevisionResolved. Three kinds of hint are covered: a content
 * hash of the file, a commit hash, and placeholder revision strings. For an existing path the
 * placeholders resolve to one fixed commit, and for a missing path they resolve to nothing.
 */
package com.atlassian.fisheye.git;

import com.evbevex.crucible.revision.diff.HashMatchType;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionIdentifier;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class GitCacheTest extends GitTestBase {

    /**
     * Builds a request holding exactly one path, so each resolve call tests a single file and its
     * result can be checked as one entry. Every path here is built with the second Path argument
     * set to true.
     */
    private Map<Path, RevisionIdentifier> getRevisionIdMap(String filePath, String revision, HashMatchType matchType) {
        Map<Path, RevisionIdentifier> search = new HashMap<Path, RevisionIdentifier>();
        Path path = new Path(filePath, true);
        search.put(path, new RevisionIdentifier(revision, matchType));
        return search;
    }

    /**
     * Fails unless the result has exactly one entry. The key is not checked, only that its commit
     * equals expectedCommit; this is enough because each request holds one path.
     */
    private void assertRevisionResolved(String expectedCommit, Map<Path, String> matching) {
        Assert.assertEquals("Expected 1 item in map, got " + matching.size(), 1, matching.size());
        // The size was asserted to be 1 just above, so the first value is the only value.
        String mappedCommit = (matching.values().iterator().next());
        Assert.assertEquals("Expected commit hash " + expectedCommit + " got " + mappedCommit, expectedCommit, mappedCommit);
    }

    @Test
    public void testResolveRevisionsForPatchUsingContentHashes() throws Exception {
        // Loads the repository into the cache. Every lookup below depends on it, so it must run
        // before getCache() is queried.
        slurpDump("gitcachetest");
        Map<Path, String> matching;

        // A CONTENT hint names the file's content rather than a commit, so the expected commit
        // differs from the hash passed in; the cache must find the commit that holds
        // src/Test1.java with that content.
        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "227bdc7d9392d87fbc85d5c1bf7cabfd1439804a", HashMatchType.CONTENT));
        assertRevisionResolved("bcf417352098308fe014ac19f7396ea42f71f814", matching);

        // Different files can resolve to the same commit: the src/Test2.java content here resolves
        // to the same commit as the first src/Test1.java lookup.
        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "0028798cb1f0fa5ddd32a12b588c27d2c684c8fa", HashMatchType.CONTENT));
        assertRevisionResolved("bcf417352098308fe014ac19f7396ea42f71f814", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "ce20a5b72a82d2b3ee48ea92354ae9dfe612053b", HashMatchType.CONTENT));
        assertRevisionResolved("30d02aab43ac4646789c0922f9468fdd35ce96d0", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "4883431d315bacf67cf5c675e3fc2b3fb6a380f5", HashMatchType.CONTENT));
        assertRevisionResolved("65535e7ee4e6200b0b2b7d5d9e9a970d7f75e57e", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "dcd17886f95872abac4303ffd5f034cd546cbf79", HashMatchType.CONTENT));
        assertRevisionResolved("ae80827f7dd608bd49dacbca0b9d65f795507141", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "89a762b4dcd1c6294b40ecd943e6110ae70b2821", HashMatchType.CONTENT));
        assertRevisionResolved("f3f7a8131fa8b020daf012a6c479cd48a02b86ac", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "4ae871086a2ab648d74b7f73f6a95b8e6d231c8f", HashMatchType.CONTENT));
        assertRevisionResolved("c099237214ea09310120163ce53bba5e5e3dc77a", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "f64af603aeb34999aba4981b244de27cc9415469", HashMatchType.CONTENT));
        assertRevisionResolved("53aa325d92bd6b386340a90c0d7c42454d299949", matching);

        // The only src/Test2.java content lookup besides the first, and it expects a different
        // commit from it.
        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "274c44900e21f53d231ab4245edd3b69e7978758", HashMatchType.CONTENT));
        assertRevisionResolved("78578924a2663c81e755680e90a3ba2b7ce2c70d", matching);
    }

    @Test
    public void testResolveRevisionsForPatchUsingCommitHashes() throws Exception {
        slurpDump("gitcachetest");
        Map<Path, String> matching;

        // With a COMMIT hint for a file, this case and the next few expect the given commit back
        // for src/Test1.java.
        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "bcf417352098308fe014ac19f7396ea42f71f814", HashMatchType.COMMIT));
        assertRevisionResolved("bcf417352098308fe014ac19f7396ea42f71f814", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "bcf417352098308fe014ac19f7396ea42f71f814", HashMatchType.COMMIT));
        assertRevisionResolved("bcf417352098308fe014ac19f7396ea42f71f814", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "30d02aab43ac4646789c0922f9468fdd35ce96d0", HashMatchType.COMMIT));
        assertRevisionResolved("30d02aab43ac4646789c0922f9468fdd35ce96d0", matching);

        // For src/Test2.java the given commit is not returned; the expected result is the commit
        // from the first Test2 lookup, and the following Test2 cases up to the next-to-last pair
        // expect the same.
        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "30d02aab43ac4646789c0922f9468fdd35ce96d0", HashMatchType.COMMIT));
        assertRevisionResolved("bcf417352098308fe014ac19f7396ea42f71f814", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "65535e7ee4e6200b0b2b7d5d9e9a970d7f75e57e", HashMatchType.COMMIT));
        assertRevisionResolved("65535e7ee4e6200b0b2b7d5d9e9a970d7f75e57e", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "65535e7ee4e6200b0b2b7d5d9e9a970d7f75e57e", HashMatchType.COMMIT));
        assertRevisionResolved("bcf417352098308fe014ac19f7396ea42f71f814", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "ae80827f7dd608bd49dacbca0b9d65f795507141", HashMatchType.COMMIT));
        assertRevisionResolved("ae80827f7dd608bd49dacbca0b9d65f795507141", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "ae80827f7dd608bd49dacbca0b9d65f795507141", HashMatchType.COMMIT));
        assertRevisionResolved("bcf417352098308fe014ac19f7396ea42f71f814", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "f3f7a8131fa8b020daf012a6c479cd48a02b86ac", HashMatchType.COMMIT));
        assertRevisionResolved("f3f7a8131fa8b020daf012a6c479cd48a02b86ac", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "f3f7a8131fa8b020daf012a6c479cd48a02b86ac", HashMatchType.COMMIT));
        assertRevisionResolved("bcf417352098308fe014ac19f7396ea42f71f814", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "c099237214ea09310120163ce53bba5e5e3dc77a", HashMatchType.COMMIT));
        assertRevisionResolved("c099237214ea09310120163ce53bba5e5e3dc77a", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "c099237214ea09310120163ce53bba5e5e3dc77a", HashMatchType.COMMIT));
        assertRevisionResolved("bcf417352098308fe014ac19f7396ea42f71f814", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "53aa325d92bd6b386340a90c0d7c42454d299949", HashMatchType.COMMIT));
        assertRevisionResolved("53aa325d92bd6b386340a90c0d7c42454d299949", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "53aa325d92bd6b386340a90c0d7c42454d299949", HashMatchType.COMMIT));
        assertRevisionResolved("bcf417352098308fe014ac19f7396ea42f71f814", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "78578924a2663c81e755680e90a3ba2b7ce2c70d", HashMatchType.COMMIT));
        assertRevisionResolved("c099237214ea09310120163ce53bba5e5e3dc77a", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "78578924a2663c81e755680e90a3ba2b7ce2c70d", HashMatchType.COMMIT));
        assertRevisionResolved("78578924a2663c81e755680e90a3ba2b7ce2c70d", matching);

        // A commit hash not used elsewhere in this method resolves differently per file:
        // src/Test1.java and src/Test2.java each expect a commit already seen above.
        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "30cca3b3d6ab20aaeea7b2984236fa1f6b11af32", HashMatchType.COMMIT));
        assertRevisionResolved("53aa325d92bd6b386340a90c0d7c42454d299949", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test2.java", "30cca3b3d6ab20aaeea7b2984236fa1f6b11af32", HashMatchType.COMMIT));
        assertRevisionResolved("78578924a2663c81e755680e90a3ba2b7ce2c70d", matching);
    }

    @Test
    public void testResolveRevisionsForPatchUsingLatestMasterCS() throws Exception {
        slurpDump("gitcachetest");
        Map<Path, String> matching;

        // The placeholder strings "(no revision)", "copy source" and "move source" are not hashes.
        // For an existing path all three are expected to resolve to the same commit.
        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "(no revision)", HashMatchType.CONTENT));
        assertRevisionResolved("53aa325d92bd6b386340a90c0d7c42454d299949", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "copy source", HashMatchType.CONTENT));
        assertRevisionResolved("53aa325d92bd6b386340a90c0d7c42454d299949", matching);

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("src/Test1.java", "move source", HashMatchType.CONTENT));
        assertRevisionResolved("53aa325d92bd6b386340a90c0d7c42454d299949", matching);

        // For a path absent from the repository the result map is empty, so size 0 is asserted
        // directly instead of calling assertRevisionResolved.
        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("NotExistingFile.java", "(no revision)", HashMatchType.CONTENT));
        Assert.assertEquals("If file doesn't exist on HEAD, it should fail to resolve", 0, matching.size());

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("NotExistingFile.java", "copy source", HashMatchType.CONTENT));
        Assert.assertEquals("If file doesn't exist on HEAD, it should fail to resolve", 0, matching.size());

        matching = getCache().resolveRevisionsForPatch(getRevisionIdMap("NotExistingFile.java", "move source", HashMatchType.CONTENT));
        Assert.assertEquals("If file doesn't exist on HEAD, it should fail to resolve", 0, matching.size());
    }

}
