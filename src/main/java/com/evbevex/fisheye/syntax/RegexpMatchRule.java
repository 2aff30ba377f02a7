/*
 * Tries a compiled regular expression at the current input offset. On a match it stores each
 * non-empty group as a region keyed by its group number, consumes the match and passes the regions
 * to the action. A miss returns true, so the context tries its next rule. A stack overflow in the
 * regex engine is logged, flagged on the input and treated as a miss.
 */
package com.evbevex.fisheye.syntax;

import com.evbevex.fisheye.logging.Logs;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpMatchRule extends MatchRule {
    private final Pattern pattern;

    public RegexpMatchRule(String regexp) {
        this(regexp, 0);
    }

    public RegexpMatchRule(String regexp, int opts) {
        if (regexp==null || regexp.length()==0) throw new IllegalArgumentException("Invalid Regexp");
        regexp = processEscapes(regexp);
        pattern = Pattern.compile(regexp, opts);
    }

    private static String processEscapes(String re) {
        StringBuffer buf = new StringBuffer();
        // A backslash directly before a slash is dropped. The last character is appended after the
        // loop because the loop stops one short, e.g. a\/b becomes a/b.
        for (int i=0; i<re.length()-1; i++) {
            if (re.charAt(i)=='\\' && re.charAt(i+1)=='/') {
                // ignore
            } else {
                buf.append(re.charAt(i));
            }
        }
        buf.append(re.charAt(re.length()-1));

        return buf.toString();
    }

    public boolean process(InputState input, RegionList outputRegions) {
        CharSequence chars = input.getFullChars();
        int offset = input.getOffset();
        Matcher matcher = pattern.matcher(chars);
        boolean result;
        try {
            result = lookingAt(matcher, offset, input.length());
        } catch (StackOverflowError e) {
            input.setParserOverflowOccured();
            // deeply recursive regexps can overflow the stack; log it and skip this rule

            CharSequence errorPart = chars.subSequence(offset,Math.min(offset+10,chars.length()));
            Logs.APP_LOG.warn("error parsing file with regexp "+pattern.pattern()+" on file "+input.getFileName()+" offset "+offset+", starting with: "+errorPart,e);
            return true;
        }

        if (result) {
            Map matchRegions = new HashMap();
            for (int i=0; i<=matcher.groupCount(); i++) {
                // Groups that did not take part report start -1, and empty groups are skipped, so
                // actions only see non-empty regions.
                if (matcher.start(i)>=0 && matcher.start(i)!=matcher.end(i)) {  // fail: group can have offset -1 in alternation regexps
                    matchRegions.put(""+i, new Region(matcher.start(i), matcher.end(i)));
                }
            }
            input.consume(matcher.end()-offset);
            return performAction(input, matchRegions, outputRegions);
        } else {
            return true;
        }
    }


    public String toString() {
        return "RegexpMatchRule{regexp="+pattern.toString()+";action="+action+"}";
    }

    public static boolean lookingAt(Matcher matcher, int regionStart, int regionEnd) {
        // Transparent bounds let lookahead and lookbehind see text outside the region, and with
        // anchoring bounds off, ^ does not match at the region start.
        matcher.useTransparentBounds(true);
        matcher.useAnchoringBounds(false);
        matcher.region(regionStart, regionEnd);
        boolean b = matcher.lookingAt();
        return b;
    }
}
