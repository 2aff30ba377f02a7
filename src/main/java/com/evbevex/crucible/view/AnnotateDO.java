/*
 * Builds, once in the constructor, everything an annotated view of one file revision needs: blame
 * data, the file's lines, syntax regions with links added, and a colourer chosen by the
 * "annotateMode" cookie preference. If the FRXDO's source is not available, the constructor throws
 * the source's own exception straight away. The temporary file and the line reader are registered
 * with the current thread's Disposer, so cleaning them up depends on that disposer being disposed,
 * not on this object. After construction the getters only hand back the stored results.
 */
package com.evbevex.crucible.view;

import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.SyntaxDefinitions;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.vis.AnnotationColourer;
import com.evbevex.fisheye.vis.AnnotationColourerFactory;
import com.evbevex.fisheye.web.CookiePreferences;

import java.io.File;

public class AnnotateDO {
    private FRXDO frxDO;
    private CookiePreferences prefs;

    private boolean eolTerminated;
    private final AnnotationColourer colourer;
    private final RegionList regions;
    private final String syntaxname;
    private final IndexedLineReader lines;
    private final Blame annotator;

    public boolean isEolTerminated() {
        return eolTerminated;
    }

    public AnnotationColourer getColourer() {
        return colourer;
    }

    public RegionList getRegions() {
        return regions;
    }

    public String getSyntaxname() {
        return syntaxname;
    }

    public IndexedLineReader getLines() {
        return lines;
    }

    public Blame getAnnotator() {
        return annotator;
    }


    /**
     * Steps run in a fixed order. Blame and file contents both come from the same source and the
     * same to-revision. The whole file is scanned before its character sequence is passed to the
     * syntax parser and to insertLinks.
     */
    public AnnotateDO(FRXDO frx, CookiePreferences prefs) throws Exception {
        this.frxDO = frx;
        this.prefs = prefs;

        Disposer disposer = Disposer.threadInstance();
        Source s = frxDO.getSource();
        if (!s.isAvailable()) {
            throw s.getException();
        }

        FileRevision toRev = frxDO.getToRevision();
        Blame annotator = s.getBlame(toRev);

        // The temp file is registered for deletion straight after it is created, so the disposer
        // covers it even if a later step throws.
        File tmpFile = File.createTempFile("crucible", null);
        disposer.deleteFileOnDispose(tmpFile);

        IndexedLineReader lines = s.getFileContents(toRev, tmpFile, null);

        disposer.add(lines);
        lines.scanRestOfFile();

        //get the syntax definitions so we can make the doc data object
        SyntaxDefinitions synDefs = AppConfig.getsConfig().getSyntaxDefinitions();
        SyntaxDefinitions.ParseResult synhi = synDefs.getRegionsForFile(toRev.getPath(), lines.getCharSequence());
        RegionList regions = synhi.getRegions();
        // insertLinks adds to the same RegionList that is stored below, so the kept regions hold
        // links as well as syntax regions.
        s.insertLinks(lines.getCharSequence(), regions);

        this.eolTerminated = lines.isEolTerminated();
        this.colourer = AnnotationColourerFactory.create(annotator, prefs.getPreference("annotateMode"));

        this.regions = regions;
        this.syntaxname = synhi.getSyntaxDefinition().getName().toLowerCase();
        this.lines = lines;
        this.annotator = annotator;

    }
}
