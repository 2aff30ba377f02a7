/*
 * Checks that both Parser factory entry points handle every Parser.ParserVersion value. The tests
 * hold no assertions and pass as long as neither call throws for any version. Mockito mocks supply
 * the patch's version and upload data.
 */
package com.evbevex.crucible.revision.diff.parser;

import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.Patch;
import com.evbevex.fisheye.syntax.SyntaxDefinition;

import java.io.File;

import org.junit.Test;

import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class ParserTest {
    @Test
    public void testCreateDiffSectionViewsParserHandlesAllVersions()
            throws Exception {
        for (Parser.ParserVersion parserVersion : Parser.ParserVersion.values()) {
            CrucibleRevision crucibleRevision =
                    mock(CrucibleRevision.class);
            Patch patch = mock(Patch.class);
            SyntaxDefinition syntaxDefinition = mock(SyntaxDefinition.class);
            when(patch.getParserVersion()).thenReturn(parserVersion);
            Parser.createDiffSectionViewsParser(crucibleRevision, patch, syntaxDefinition);
        }
    }

    @Test
    public void testListDiffRevisionInfoHandlesAllVersions() throws Exception {
        // An empty temp file gives listDiffRevisionInfo a real, readable file; deleteOnExit
        // removes it when the JVM stops.
        File file = File.createTempFile("test", "diff");
        file.deleteOnExit();
        for (Parser.ParserVersion parserVersion : Parser.ParserVersion.values()) {
            // Deep stubs make getUploadItem() return a mock, so getItemFile and getCharset can be
            // stubbed on it without building an upload item.
            Patch patch = mock(Patch.class, RETURNS_DEEP_STUBS);
            when(patch.getParserVersion()).thenReturn(parserVersion);
            when(patch.getUploadItem().getItemFile()).thenReturn(file);
            when(patch.getUploadItem().getCharset()).thenReturn("UTF-8");
            Parser.listDiffRevisionInfo(patch);
        }
    }
}
