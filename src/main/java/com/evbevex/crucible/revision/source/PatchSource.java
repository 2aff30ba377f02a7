/*
 * Serves file revisions that come from an uploaded patch instead of a repository. makeFromRevision
 * and makeToRevision turn each patch entry into a pair of file revisions. Every later request for
 * diffs, contents, blame or file info goes through getDiff, which builds one PatchDiff per file
 * revision id and reuses it. Contents and blame are rebuilt from the new-side lines of that diff,
 * and patch revisions are reported as available and as having no successors.
 */
package com.evbevex.crucible.revision.source;

import com.evbevex.crucible.fisheye.FakeFishEyeFileRevision;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.managers.FileRevisionManager;
import com.evbevex.crucible.model.managers.PatchManager;
import com.evbevex.crucible.revision.FileInfo;
import com.evbevex.crucible.revision.PatchFileInfo;
import com.evbevex.crucible.revision.diff.DiffRevisionsInfo;
import com.evbevex.crucible.revision.diff.patchDiff.PatchDiff;
import com.evbevex.crucible.revision.diff.patchDiff.PatchSectionView;
import com.evbevex.crucible.view.FRXDO;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.diff.view.DiffPrinter;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.syntax.Linker;
import com.evbevex.fisheye.syntax.RegionList;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatchSource extends Source {


    /**
     * Maps each file revision id to its PatchDiff; an entry is created on first request and kept
     * for the life of this source.
     */
    private Map<Integer,PatchDiff> patchDiffCache = new HashMap<Integer,PatchDiff>();

    public PatchSource(String sourceName) {
        this.sourceName = sourceName;
    }

    public PatchDiff getDiff(FileRevisionExtraInfo frx)
    {
        return getDiff(frx.getFileRevision());
    }

    /**
     * Both overloads end here, so repeated requests for the same revision id return the same
     * PatchDiff instance.
     */
    public PatchDiff getDiff(FileRevision fileRevision) {
        if (!patchDiffCache.containsKey(fileRevision.getId())) {
            patchDiffCache.put(fileRevision.getId(), new PatchDiff(fileRevision));
        }

        return patchDiffCache.get(fileRevision.getId());
    }


    @Override
    public boolean isAvailable() {
        return true;
    }
    @Override
    public boolean isAnySuccessorRevisions(FileRevision fr) {
        return false;
    }

    /**
     * A patch entry has no later revisions, so the latest ident is the revision's own.
     */
    @Override
    public String getLatestRevIdent(FileRevision fr) {
        return fr.getRevIdent();
    }

    /**
     * for the patch files we return the 'changeset' (really only relates to ONE patch)
     * as the change set id.
     */
    @Override
    public String getChangeSetId(FileRevision fileRevision) {
        Patch p = PatchManager.findPatch(fileRevision);
        return p==null ? null : p.getId().toString();
    }

    @Override
    public FileInfo getFileInfo(FileRevision fileRevision) {
        return new PatchFileInfo(fileRevision, getDiff(fileRevision));
    }

    /**
     * Builds the old side of a patch entry. It uses source "PATCH:" plus the patch id, the entry's
     * path, an ident of the entry index plus ":F" (index 2 gives "2:F"), and the from revision
     * name, which is null for added files.
     */
    public static FileRevision makeFromRevision(Patch p,DiffRevisionsInfo dri) {

        return FileRevisionManager.createRevision(
            "PATCH:"+p.getId(),
            dri.getPath().getPath(),
            dri.getIndex()+":F",
            dri.getFromRevisionName(), new Date());
    }

    /**
     * Builds the new side of the same entry, with ident suffix ":T" (index 2 gives "2:T") and the
     * to revision name, which is null for deleted files.
     */
    public static FileRevision makeToRevision(Patch p,DiffRevisionsInfo dri) {

        return FileRevisionManager.createRevision(
            "PATCH:"+p.getId(),
            dri.getPath().getPath(),
            dri.getIndex()+":T",
            dri.getToRevisionName(), new Date());
    }

    @Override
    public DiffPrinter getDiffPrinter(FileRevisionExtraInfo frx, String keywordOpts, String diffOpts, int context, boolean sideBySide, boolean softWrap) throws Exception
    {
        return new DiffPrinter(getDiff(frx).getSectionViews(),sideBySide,softWrap);
    }

    @Override
    public FRXDO getFRXDO(FileRevisionExtraInfo frx, CrucibleUser currentUser, String keywordOpts, boolean sideBySide, boolean softWrap) throws Exception {
        // look up the DiffRevisionsInfo of this patch/file revision
        Patch p = PatchManager.findPatch(frx.getFileRevision());
        // The patch's stored DiffRevisionsInfo for this revision drives the change kinds shown in
        // the view; without it no view is built.
        DiffRevisionsInfo dri = p.getDiffRevisionInfo(frx.getFileRevision());
        if (dri != null) {
            return new PatchFRXDO(dri,frx, currentUser, keywordOpts, sideBySide, softWrap);
        } else {
            throw new Exception("Could not diff revisions, DiffRevisionInfo is null.");
        }
    }



    @Override
    public Blame getBlame(FileRevision toRevision) throws Exception {
        PatchDiff diff = getDiff(toRevision);
        List<PatchSectionView> sects = diff.getSectionViews();
        // Blame is produced only when the diff has exactly one section.
        if (sects.size() != 1) {
            throw new Exception("Could not get blame for file.");
        } else {
            PatchSectionView view = sects.get(0);
            FakeFishEyeFileRevision fakefr = new FakeFishEyeFileRevision(toRevision, getFileInfo(toRevision));
            List<Blame.BlameChunk> chunks = new ArrayList<Blame.BlameChunk>();
            // Adds one chunk per new-side line, each attributed to the fake revision. A section
            // with 3 new lines gives chunks (0,0), (1,1) and (2,2).
            for (int line=0;line < view.getSection().getToLength(); line++) {
                Blame.BlameChunk chunk = new Blame.BlameChunk(fakefr, line, line);
                chunks.add(chunk);
            }

            return new Blame(chunks);
        }
    }


    /** Writes the TO lines of the single patch section to tmpFile and returns a reader over it.
     *
     * @param kopts not used here.
     */
    @Override
    public IndexedLineReader getFileContents(FileRevision toRev, File tmpFile, String kopts) throws Exception {

        PatchDiff diff = getDiff(toRev);
        List<PatchSectionView> sects = diff.getSectionViews();
        // Contents exist only for exactly one section, whose new-side lines become the whole file.
        if (sects.size() != 1) {
            throw new Exception("Could not get contents for file.");
        } else {
            PatchSectionView view = sects.get(0);
            IOHelper.copyCharSequenceToFile(view.getToLines(),tmpFile);
            return new IndexedLineReader(tmpFile);
        }

    }

    @Override
    public void insertLinks(CharSequence charSequence, RegionList regions) {
        // Links are inserted with the application-wide default linker from AppConfig.
        Linker linker = AppConfig.getsConfig().getDefaultLinker();
        linker.insertLinks(charSequence, regions);
    }
}
