package com.evbevex.fisheye.infinitydb.query3;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.lucene.FreeTextAnalyzer;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.lucene.SmartPhraseQuery;
import com.evbevex.fisheye.rep.impl.CommonFileRevisionInput;
import com.evbevex.fisheye.rep.impl.CommonIndexer;
import com.evbevex.fisheye.util.bitset.SortedIntSet;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File contents indexed as the repository indexer indexes them, then found as revision ids by a
 * content search: phrase and term queries on the contents index joined to revids.
 */
public class LuceneJoinQuery3Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LuceneConnection conn;
    private InfinityDbHandle dbh;

    /**
     * Only getPath is answered. Any other call throws, so the test fails loudly if indexContents
     * needs more of the revision.
     */
    private static CommonFileRevisionInput revisionAt(final String path) {
        return (CommonFileRevisionInput) Proxy.newProxyInstance(CommonFileRevisionInput.class.getClassLoader(),
                new Class[]{CommonFileRevisionInput.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getPath")) return new Path(path);
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private void index(final int revid, final String path, final String contents) throws Exception {
        conn.withWriter(1, new LuceneConnection.WriterAction() {
            public void perform(IndexWriter writer) throws com.evbevex.fisheye.rep.DbException {
                new CommonIndexer().indexContents(writer, revid, revisionAt(path), new StringReader(contents));
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        conn = new LuceneConnection(new File(tmp.getRoot(), "idx"), new FreeTextAnalyzer(), 2);
        conn.createIndexes(true);
        // Revids 7, 9 and 12 are the numbers the searches must return.
        index(7, "src/Hello.java", "class Hello { String s = \"big world\"; }");
        index(9, "src/Bye.java", "class Bye { String s = \"world is big\"; }");
        index(12, "doc/readme.txt", "nothing to see");
        // The writes are flushed before any test searches the index.
        conn.flushWriter();
        dbh = new InfinityDbHandle(new File(tmp.getRoot(), "data.bin"));
    }

    @After
    public void tearDown() throws Exception {
        conn.close();
        dbh.close();
    }

    private List<Integer> revids(Query lucene) throws Exception {
        SortedIntSet set = new LuceneJoinQuery3(lucene, 1).collectMatchingRevids(dbh.get(), conn);
        List<Integer> result = new ArrayList<Integer>();
        // The loop walks the set bits in ascending order, and -1 ends it.
        for (int i = set.nextSetBit(0); i >= 0; i = set.nextSetBit(i + 1)) {
            result.add(i);
        }
        return result;
    }

    @Test
    public void phraseMatchesOnlyTheRevisionWithTheWordsInOrder() throws Exception {
        // "big world" is in order only in revision 7, since 9 has "world is big". "small" appears
        // nowhere, so that search finds nothing.
        Assert.assertEquals(List.of(7), revids(SmartPhraseQuery.parsePhrase(new FreeTextAnalyzer(), "contents", "big world")));
        Assert.assertEquals(List.of(7, 9), revids(SmartPhraseQuery.parsePhrase(new FreeTextAnalyzer(), "contents", "world")));
        Assert.assertEquals(List.of(), revids(SmartPhraseQuery.parsePhrase(new FreeTextAnalyzer(), "contents", "small world")));
    }

    @Test
    public void parentDirectoriesAreIndexedForEachRevision() throws Exception {
        // Each ancestor directory of the path is indexed. The empty root path matches every
        // revision, and "src" matches only the two files under it.
        Assert.assertEquals(List.of(7, 9), revids(new TermQuery(new Term("parentpaths", "src"))));
        Assert.assertEquals(List.of(7, 9, 12), revids(new TermQuery(new Term("parentpaths", ""))));
    }
}
