package com.evbevex.fisheye;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A slash-separated path inside a repository, held as its components. Leading, trailing and
 * repeated slashes carry no meaning: "/a//b/" is the path "a/b", and "" or "/" is the root.
 * "." and ".." are kept as components until {@link #normalize()} resolves them.
 */
public class Path implements Comparable<Path>, Serializable {

    public static final Path ROOT = new Path();

    private static final String ELLIPSIS = "...";

    private String[] mComponents;

    public Path() {
        // No components is the root.
        mComponents = new String[0];
    }

    public Path(CharSequence path) {
        // null parses as the root.
        mComponents = split(path == null ? null : path.toString());
    }

    public Path(Path path) {
        // Cloned so toLowerCase on either path leaves the other unchanged.
        mComponents = path.mComponents.clone();
    }

    public Path(List<String> components) {
        // Components are taken as given: neither split on "/" nor checked for empty ones.
        mComponents = components.toArray(new String[components.size()]);
    }

    public Path(Path parent, String child) {
        // child is split like any path string, so "x/y" adds two components.
        mComponents = concat(parent.mComponents, split(child));
    }

    public Path(Path parent, Path child) {
        mComponents = concat(parent.mComponents, child.mComponents);
    }

    /**
     * Takes the array without copying; every caller passes a fresh one.
     */
    private static Path of(String[] components) {
        Path path = new Path();
        path.mComponents = components;
        return path;
    }

    private static String[] split(String path) {
        List<String> result = new ArrayList<String>();
        if (path != null) {
            // "/a//b/" splits into "", "a", "", "b"; the empty pieces are dropped, giving [a, b].
            for (String s : path.split("/")) {
                if (s.length() > 0) {
                    result.add(s);
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    private static String[] concat(String[] a, String[] b) {
        String[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * The name of the last component of a slash-separated path, e.g. "c.txt" for "a/b/c.txt".
     */
    public static String parseName(String path) {
        return new Path(path).getName();
    }

    /**
     * @return the components joined by "/", without leading or trailing slash; "" for the root
     */
    public String getPath() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mComponents.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(mComponents[i]);
        }
        return sb.toString();
    }

    /**
     * The path as the case-insensitive stores key it: lower-cased unless caseSensitive.
     */
    public String getPath(boolean caseSensitive) {
        // Locale.US so the lower-cased key does not change with the default locale.
        return caseSensitive ? getPath() : getPath().toLowerCase(Locale.US);
    }

    public String toString() {
        return getPath();
    }

    /**
     * @return the last component, "" for the root
     */
    public String getName() {
        return mComponents.length == 0 ? "" : mComponents[mComponents.length - 1];
    }

    /**
     * @return the path without its last component; the root is its own parent
     */
    public Path getParent() {
        return trimLast();
    }

    public boolean isRoot() {
        return mComponents.length == 0;
    }

    public int numComponents() {
        return mComponents.length;
    }

    /**
     * i must be from 0 to numComponents() - 1.
     */
    public String getComponent(int i) {
        return mComponents[i];
    }

    public String[] getComponents() {
        // A copy, so changing it leaves the path unchanged.
        return mComponents.clone();
    }

    /**
     * @return true if the path starts by going up (its first component is "..")
     */
    public boolean isAbove() {
        return mComponents.length > 0 && mComponents[0].equals("..");
    }

    /**
     * @return true if prefix's components begin this path's components; every path has the root
     * and itself as prefix
     */
    public boolean hasPrefix(Path prefix) {
        if (prefix.mComponents.length > mComponents.length) {
            return false;
        }
        for (int i = 0; i < prefix.mComponents.length; i++) {
            if (!prefix.mComponents[i].equals(mComponents[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The longest path that is a prefix of both this path and other.
     */
    public Path getCommonRoot(Path other) {
        // Compared case-sensitively, e.g. "a/b/c" and "a/b/d" give "a/b".
        return of(Arrays.copyOf(mComponents, commonLength(other, true)));
    }

    private int commonLength(Path other, boolean caseSensitive) {
        int n = Math.min(mComponents.length, other.mComponents.length);
        int i = 0;
        while (i < n && (caseSensitive ? mComponents[i].equals(other.mComponents[i])
                : mComponents[i].equalsIgnoreCase(other.mComponents[i]))) {
            i++;
        }
        return i;
    }

    public Path getRelativePath(Path base) {
        return getRelativePath(base, true);
    }

    /**
     * This path as seen from base: one ".." for each component of base beyond the common root,
     * then the rest of this path. E.g. "a/b/c" from "a" is "b/c", and "a/x" from "a/b/c" is "../../x".
     */
    public Path getRelativePath(Path base, boolean caseSensitive) {
        int common = commonLength(base, caseSensitive);
        int ups = base.mComponents.length - common;
        // E.g. this "a/x" from base "a/b/c": common 1, ups 2, so 2 + 2 - 1 = 3 components,
        // "../../x".
        String[] result = new String[ups + mComponents.length - common];
        Arrays.fill(result, 0, ups, "..");
        System.arraycopy(mComponents, common, result, ups, mComponents.length - common);
        return of(result);
    }

    /**
     * Resolves "." and ".." components. A ".." that would go above the start stays, so the
     * result {@link #isAbove()}: "a/./b/../c" is "a/c", "a/../../b" is "../b".
     */
    public Path normalize() {
        List<String> result = new ArrayList<String>();
        for (String c : mComponents) {
            if (c.equals(".")) {
                continue;
            }
            // A ".." at the start or after a kept ".." is itself kept, so leading ups pile up:
            // "../../a" stays as it is.
            if (c.equals("..") && !result.isEmpty() && !result.get(result.size() - 1).equals("..")) {
                result.remove(result.size() - 1);
            } else {
                result.add(c);
            }
        }
        return new Path(result);
    }

    /**
     * Same as {@link #normalize()}.
     */
    public Path simplify() {
        return normalize();
    }

    public Path trimFirst() {
        return trimFirst(1);
    }

    /**
     * @return the path without its first n components (the root when it has no more)
     */
    public Path trimFirst(int n) {
        // n beyond the component count gives the root; a negative n throws.
        n = Math.min(n, mComponents.length);
        return of(Arrays.copyOfRange(mComponents, n, mComponents.length));
    }

    public Path trimLast() {
        // Math.max keeps the root's parent the root.
        return of(Arrays.copyOf(mComponents, Math.max(0, mComponents.length - 1)));
    }

    /**
     * Lower-cases the components of this path in place.
     */
    public void toLowerCase() {
        for (int i = 0; i < mComponents.length; i++) {
            // Changes this path in place; paths built from copies keep their case.
            mComponents[i] = mComponents[i].toLowerCase(Locale.US);
        }
    }

    /**
     * The path with each component URL-encoded as a path segment (UTF-8), joined by "/".
     */
    public String toURL() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mComponents.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            try {
                // Every Java platform supports UTF-8, so the catch is never reached.
                for (byte b : mComponents[i].getBytes("UTF-8")) {
                    // Masked so bytes of non-ASCII characters are read as 0 to 255, not
                    // sign-extended.
                    char c = (char) (b & 0xff);
                    // Characters allowed in a path segment stay as they are; others, such as space
                    // or '%', become %XX.
                    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                            || "-_.~!$&'()*+,;=:@".indexOf(c) >= 0) {
                        sb.append(c);
                    } else {
                        // E.g. space (0x20) gives "%20", and 'é' (bytes C3 A9) gives "%C3%A9".
                        sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                                .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /**
     * Shortens the path to at most maxLength characters where it can by putting "..." in place of
     * components: the first component and the name are kept, then as many components before the
     * name as fit, e.g. "trunk/.../util/Foo.java".
     */
    public Path abbreviate(int maxLength) {
        int[] keep = abbreviation(maxLength);
        if (keep == null) {
            // This path itself, not a copy, so toLowerCase on the result changes this path too.
            return this;
        }
        List<String> result = new ArrayList<String>();
        if (keep[0] > 0) {
            result.add(mComponents[0]);
        }
        result.add(ELLIPSIS);
        // From the first trailing component kept through the name.
        result.addAll(Arrays.asList(mComponents).subList(keep[1], mComponents.length));
        return new Path(result);
    }

    /**
     * The paths leading to each component (e.g. "a", "a/b", "a/b/c"), leaving out those that
     * {@link #abbreviate(int)} would put "..." in place of.
     */
    public Path[] abbreviatePathComponents(int maxLength) {
        int[] keep = abbreviation(maxLength);
        List<Path> result = new ArrayList<Path>();
        for (int i = 1; i <= mComponents.length; i++) {
            // i is a prefix length; the prefix is kept when its last component is the first
            // component kept or is at index keep[1] or later.
            if (keep == null || i <= keep[0] || i > keep[1]) {
                result.add(of(Arrays.copyOf(mComponents, i)));
            }
        }
        return result.toArray(new Path[result.size()]);
    }

    /**
     * @return null if the path is short enough as it is, else {number of leading components kept
     * (0 or 1), index of the first trailing component kept}
     */
    private int[] abbreviation(int maxLength) {
        int n = mComponents.length;
        // With fewer than three components there is nothing between the first and the name to
        // replace; with more, the result may still exceed maxLength.
        if (getPath().length() <= maxLength || n < 3) {
            return null;
        }
        // Room for "..." and the name with the slash between them.
        int len = ELLIPSIS.length() + 1 + mComponents[n - 1].length();
        int first = 0;
        // The first component is kept only if it fits along with "..." and the name.
        if (mComponents[0].length() + 1 + len <= maxLength) {
            first = 1;
            len += mComponents[0].length() + 1;
        }
        int start = n - 1;
        // Walks back from the name while components fit, never reaching the component after the
        // kept first one, so at least one is replaced. E.g. "trunk/src/main/util/Foo.java" (28
        // characters) at 25 gives "trunk/.../util/Foo.java" (23).
        while (start - 1 > first && len + mComponents[start - 1].length() + 1 <= maxLength) {
            start--;
            len += mComponents[start].length() + 1;
        }
        return new int[] {first, start};
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Path)) return false;
        // Exact, case-sensitive component comparison, consistent with hashCode.
        return Arrays.equals(mComponents, ((Path) o).mComponents);
    }

    public int hashCode() {
        return Arrays.hashCode(mComponents);
    }

    /**
     * Component by component, so a directory's descendants sort together right after it.
     */
    public int compareTo(Path o) {
        // By component rather than by string: "a/b" sorts before "a-b", though '-' sorts before
        // '/'.
        int n = Math.min(mComponents.length, o.mComponents.length);
        for (int i = 0; i < n; i++) {
            int cmp = mComponents[i].compareTo(o.mComponents[i]);
            if (cmp != 0) {
                return cmp;
            }
        }
        // When one path begins the other, the shorter sorts first, e.g. "a" before "a/b".
        return mComponents.length - o.mComponents.length;
    }
}
