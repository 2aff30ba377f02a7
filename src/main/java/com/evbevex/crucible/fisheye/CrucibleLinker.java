/*
 * Rebuilds, on every generateRegions call, a small comment-parser definition whose one rule
 * matches a project key, a hyphen and digits, and links each match under the site's cru/ path.
 * Project keys come from the current request's cached context when one is set; otherwise they come
 * straight from the project manager component. For example, the keys CR and DOC give the pattern
 * (\QCR\E|\QDOC\E)-\d+, which matches DOC-12.
 */
package com.evbevex.crucible.fisheye;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.syntax.InputState;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.syntax.SyntaxDefinition;

import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class CrucibleLinker extends SyntaxDefinition {

    public CrucibleLinker() {
        super("Crucible Linker");
    }

    /**
     * A new definition is parsed for each call, so project keys added later are picked up without
     * a restart.
     */
    public void generateRegions(InputState input, RegionList outputRegions) {
        final SyntaxDefinition def = getDef();
        def.generateRegions(input, outputRegions);
    }

    private SyntaxDefinition getDef() {
        final StringBuffer buf = new StringBuffer(128);
        buf.append("syntaxdef commentparser {\n");

        final StringBuffer projectCodesRegex = new StringBuffer();
        List<String> codes;
        if (CrucibleFilter.hasContext()) {
            codes = CrucibleFilter.getAllProjectCodes();
        } else {
            codes = getAllProjectCodes();
        }
        // With no projects defined, the rule still matches keys beginning with the literal CR.
        if (codes.isEmpty()) {
            projectCodesRegex.append("CR");
        } else {
            String sep = "";
            for (String code : codes) {
                // Pattern.quote keeps regex characters in a key from changing the pattern.
                projectCodesRegex.append(sep).append(Pattern.quote(code));
                sep = "|";
            }
        }
        RepositoryConfig.appendCommentFormatterRules(buf, "(" + projectCodesRegex + ")-\\d+", AppConfig.getsConfig().getSiteURL() + "cru/${0}");
        buf.append("}");
        return SyntaxDefinition.parse(new StringReader(buf.toString()), new LinkedList());
    }


    public List<String> getAllProjectCodes() {
        ProjectManager projectManager = (ProjectManager) SpringContext.getComponent("projectManager");
        return projectManager.getAllProjectKeys();
    }
}
