/*
 * Parses the patch file that belongs to one file revision into sections and builds
 * syntax-highlighted views of them. The patch file is found through the patch manager and read as
 * a unified diff by a parser that reports to a PatchDiffListener. Each resulting section then gets
 * highlight regions for its from and to text. The patch file, the listener and the section views
 * are each computed on first request and kept in fields.
 */
package com.evbevex.crucible.revision.diff.patchDiff;

import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.managers.PatchManager;
import com.evbevex.crucible.revision.diff.unified.UnifiedDiffException;
import com.evbevex.crucible.revision.diff.unified.UnifiedDiffParser;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.io.LineReader;
import com.evbevex.fisheye.io.ReaderLineReader;
import com.evbevex.fisheye.syntax.InputState;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.syntax.SyntaxDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;

public class PatchDiff {
  private FileRevision toRevision;

  private PatchDiffListener pdl;
  private LinkedList<PatchSectionView> sections;
  private File patchFile;

  public PatchDiff(FileRevision toRevision) {
    this.toRevision = toRevision;
  }

  /**
   * Opens the patch file, feeds it to the parser along with the revision's path, and wraps a
   * missing file or a parse failure in PatchException; the reader is closed whether or not parsing
   * succeeds.
   */
  private PatchDiffListener process() throws PatchException {
    ReaderLineReader lineReader = null;
    try {
      final UnifiedDiffParser parser = new UnifiedDiffParser();
      lineReader = new ReaderLineReader(LineReader.Mode.MODE_MIXED, new BufferedReader(new FileReader(getPatchFile())));

      final PatchDiffListener pdl = new PatchDiffListener();
      parser.processRevision(lineReader, pdl, toRevision.getPath());
      return pdl;
    } catch(FileNotFoundException e) {
      throw new PatchException(e);
    } catch(UnifiedDiffException e) {
      throw new PatchException(e);
    } finally {
      IOHelper.close(lineReader);
    }
  }

  public List<PatchSectionView> getSectionViews() throws PatchException {
    // One syntax definition, picked from the revision's file name, is used for every section.
    if (sections == null) {
      SyntaxDefinition syntaxDefinition = AppConfig.getsConfig().getSyntaxDefinitions().getSyntaxDefinitionForFile(
              toRevision.getFileName());

      LinkedList<PatchSectionView> views = new LinkedList<PatchSectionView>();
      // This triggers the parse on first use. If the parse throws, sections stays null and later
      // calls parse again.
      List<PatchDiffListener.Sect> sects = getPatchDiffListener().getSects();

      for(PatchDiffListener.Sect sect : sects) {
        RegionList fromSyntaxHighlightRegions = createRegionList(syntaxDefinition, sect.getFromLines());
        RegionList toSyntaxHighlightRegions = createRegionList(syntaxDefinition, sect.getToLines());

        views.add(new PatchSectionView(sect, fromSyntaxHighlightRegions, toSyntaxHighlightRegions));
      }
      sections = views;
    }

    return sections;
  }

  /**
   * Each side of a section is highlighted on its own concatenated text, so region positions count
   * from that side's start, not from the file's.
   */
  private RegionList createRegionList(SyntaxDefinition syntaxDefinition, StringBuilder text) {
    RegionList regions = new RegionList();
    syntaxDefinition.generateRegions(new InputState(text), regions);

    return regions;
  }

  public PatchDiffListener getPatchDiffListener() throws PatchException {
    if(pdl == null) {
      pdl = process();
    }

    return pdl;
  }

  /**
   * Found once through the patch manager and reused afterwards.
   */
  public File getPatchFile() {
    if(patchFile == null) {
      Patch p = PatchManager.findPatch(toRevision);
      patchFile = p.getPatchFile();
    }

    return patchFile;
  }

}
