/*
 * Parameterized test of CommonIndexer.insertNewFileRevision that checks when a diff document is
 * added to the Lucene index. Each case writes temporary files of the given sizes as the added and
 * removed diff text, or supplies none, and uses a size limit of 1024. The cases expect one
 * document when at least one file exists and their combined size stays below the limit: 512 plus
 * 511 is indexed, 512 plus 512 is not, and no files at all is not. In every case, each file that
 * exists must be deleted through the DiffTextCache and the temporary added-diff records for the
 * revision removed.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DiffTextCache;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnit;
import org.mockito.junit.MockitoRule;

import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.same;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(Parameterized.class)
public class CommonIndexerInsertNewFileRevisionTest
{
    @Rule
    public MockitoRule mockitoRule = MockitoJUnit.rule();

    /**
     * Holds the generated diff files and removes them after each case.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Mock IndexWriter indexWriterMock;
    @Mock CommonFileRevisionInput commonFileRevisionInputMock;
    @Mock DiffTextCache diffTextCacheMock;
    @Mock CommonRevInfoDAO commonRevInfoDAOMock;

    private final Optional<Integer> addedFileSize;
    private final Optional<Integer> removedFileSize;
    private final long maxIndexableSize;
    private final boolean expectDiffIndexed;

    private CommonIndexer commonIndexer;

    /**
     * Columns are added size, removed size, limit, and whether a document is expected; an empty
     * Optional means no file.
     */
    @Parameterized.Parameters
    public static Collection<Object[]> getParameters()
    {
        return ImmutableList.of(
                new Object[]{Optional.of(512), Optional.of(511), 1024, true},
                new Object[]{Optional.of(512), Optional.of(512), 1024, false},
                new Object[]{Optional.of(1023), Optional.of(1024), 1024, false},
                new Object[]{Optional.of(1024), Optional.of(1023), 1024, false},
                new Object[]{Optional.of(1023), Optional.empty(), 1024, true},
                new Object[]{Optional.empty(), Optional.of(1023), 1024, true},
                new Object[]{Optional.of(1024), Optional.empty(), 1024, false},
                new Object[]{Optional.empty(), Optional.of(1024), 1024, false},
                new Object[]{Optional.empty(), Optional.empty(), 1024, false}
        );
    }

    public CommonIndexerInsertNewFileRevisionTest(final Optional<Integer> addedFileSize,
                                                  final Optional<Integer> removedFileSize,
                                                  final long maxIndexableSize,
                                                  final boolean expectDiffIndexed)
    {
        this.addedFileSize = addedFileSize;
        this.removedFileSize = removedFileSize;
        this.maxIndexableSize = maxIndexableSize;
        this.expectDiffIndexed = expectDiffIndexed;
    }

    @Before
    public void setUp() throws Exception
    {
        commonIndexer = new CommonIndexer();
    }

    @Test
    public void insertNewFileRevision() throws Exception
    {
        // An empty size yields a null file, which is what the input mock then reports.
        final File addedFile = makeFakeFileOfSize(addedFileSize);
        when(commonFileRevisionInputMock.getTmpDiffAddedFile()).thenReturn(addedFile);
        final File removedFile = makeFakeFileOfSize(removedFileSize);
        when(commonFileRevisionInputMock.getTmpDiffRemovedFile()).thenReturn(removedFile);
        when(commonFileRevisionInputMock.getPath()).thenReturn(new Path("/some/path.txt"));

        final int revId = 125;

        commonIndexer.insertNewFileRevision(indexWriterMock, commonFileRevisionInputMock, 125, diffTextCacheMock, commonRevInfoDAOMock, true, maxIndexableSize);

        // times(0) makes the same call serve as a never() check for the cases that must not index.
        verify(indexWriterMock, times(expectDiffIndexed ? 1 : 0)).addDocument(any(Document.class), any(Analyzer.class));

        if (addedFileSize.isPresent())
        {
            verify(diffTextCacheMock).deleteFile(same(addedFile));
        }
        if (removedFileSize.isPresent())
        {
            verify(diffTextCacheMock).deleteFile(same(removedFile));
        }
        // Cleanup of the temporary added-diff records is expected whether or not anything was
        // indexed.
        verify(commonRevInfoDAOMock).deleteTmpDiffAddedFiles(125);
    }

    private File makeFakeFileOfSize(final Optional<Integer> sizeOrNoFile) throws IOException
    {
        // Optional.map lets an absent size skip file creation and return null.
        return sizeOrNoFile.map(this::makeFileOfSize)
                .orElse(null);
    }

    private File makeFileOfSize(final int size)
    {
        try
        {
            final File file = folder.newFile();
            try (final FileWriter writer = new FileWriter(file))
            {
                // Writes one underscore per requested byte; the assertion below confirms the
                // resulting length matches.
                writer.write(StringUtils.repeat("_", size));
            }
            assertThat("created file of desired size", file.length(), equalTo((long)size));
            return file;
        }
        catch (IOException e)
        {
            // The checked IOException is rethrown unchecked because this method is used as a
            // method reference inside Optional.map.
            throw Throwables.propagate(e);
        }
    }
}
