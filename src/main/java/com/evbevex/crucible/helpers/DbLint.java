/*
 * Lints Hibernate XML mapping files with regular expressions rather than an XML parser, and
 * collects every rule violation as a message instead of stopping at the first one. testMappingLint
 * reads each file named in Config.HIBERNATE_MAPPING_FILES and runs whole-file checks on names,
 * columns and foreign keys. It then runs per-class checks that use reflection on the mapped class
 * to find String properties and estimate key lengths, and finally composite-id checks. All checks
 * report through verifyTrue, which prefixes the current mappingFile, and main prints the gathered
 * errors and exits with -1 if there are any.
 */
package com.evbevex.crucible.helpers;

import com.evbevex.crucible.hibernate.Config;
import com.evbevex.crucible.hibernate.StringClobType;
import com.evbevex.fisheye.io.IOHelper;
import com.google.common.base.Charsets;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.el.PropertyNotFoundException;

public class DbLint {

    /**
     * Holds one message per failed check across all files. It is never cleared, so a single
     * instance keeps accumulating errors over every call of testMappingLint.
     */
    private List<String> errors = new ArrayList<String>();
    /**
     * The file being checked. verifyTrue reads it only when a check fails, so it must be set
     * before any check can fail.
     */
    private File mappingFile;

    /**
     * The greedy .* makes the match land on the last name=" on the same line as <class. The dot
     * does not cross newlines, so only that one line is searched.
     */
    protected static final Pattern CLASS_NAME_PATTERN = Pattern.compile("<class.*name=\"([^\"]*)");
    protected static final Pattern COMPID_CLASS_NAME_PATTERN = Pattern.compile("<composite-id.*class=\"([^\"]*)");
    /**
     * The leading space stops attributes that merely end in column, such as a hyphenated name,
     * from matching.
     */
    protected static final Pattern COL_NAME_PATTERN = Pattern.compile(" column=\"([^\"]*)\"");
    protected static final Pattern TABLE_NAME_PATTERN = Pattern.compile(" table=\"([^\"]*)\"");
    protected static final Pattern INDEX_NAME_PATTERN = Pattern.compile(" index=\"([^\"]*)\"");
    /**
     * Group 0 is the whole opening tag, which the checks then scan for attributes. Because [^>]*
     * also spans newlines, tags written over several lines are matched whole.
     */
    protected static final Pattern NEED_COL_PATTERN = Pattern.compile("<(property|id|many-to-one|many-to-many|key|list-index)[^>]*>");    
    /**
     * The trailing space after most names stops <key from matching longer tags such as
     * <key-property.
     */
    protected static final Pattern NEED_FK_PATTERN = Pattern.compile("<(many-to-one |many-to-many |one-to-one |key |key-many-to-one)[^>]*>");
    protected static final Pattern PROPERTY_PATTERN = Pattern.compile("<(property|id)[^>]*>");
    protected static final Pattern KEY_PROPERTY_PATTERN = Pattern.compile("<key-property[^>]*>");
    /**
     * The body must consist only of the listed characters (word characters, whitespace, angle
     * brackets, -, =, quotes, . and /), so a block containing other characters is not matched.
     */
    protected static final Pattern UPROPERTIES_PATTERN = Pattern.compile("<properties[^>]*unique=\"true\"[^>]*>([<\\w\\s\\-=\"./>\\n]*)</properties>");
    /**
     * These are byte limits for estimated index sizes: a single column must stay below 767 bytes
     * and a whole key below 3072 bytes.
     */
    private static final int MYSQL_MAX_IDX_LEN = 767;
    private static final int MYSQL_MAX_TOTAL_IDX_LEN = 3072;
    /**
     * Keys named here skip only the single-column length check in checkIndexLength; they still
     * count toward the total key length.
     */
    private static final Set<String> EXCLUDED_FROM_INDEX_LENGTH_CHECKS = ImmutableSet.of("cru_idx_stored_path");


    /**
     * Identifiers must be strictly shorter than this, which means at most 30 characters.
     */
    private static final int MAX_NAME_LEN = 31;

    /**
     * This is the callback that checkMatches invokes once per regex match; implementations report
     * problems through verifyTrue.
     */
    private abstract class CheckableString {
        public abstract void check(String s);
    }

    /**
     * Whole-file checks run first, then the checks on each <class>...</class> block, then the
     * composite-id checks over the whole file. An IOException from reading one file propagates and
     * stops the remaining files.
     */
    public void testMappingLint() throws IOException {
        for (String fileName : Config.HIBERNATE_MAPPING_FILES) {
            // Paths are relative to the working directory, so the lint has to be run from the
            // project root.
            mappingFile = new File("src/main/resources", fileName);
            System.out.println("Checking " + mappingFile.getAbsolutePath());
            // verifyTrue only records a missing file and does not return, so the read below is
            // still attempted.
            verifyTrue("File not found: " + mappingFile.getAbsolutePath(), mappingFile.exists());
            final String mapping = IOHelper.copyFileToString(Charsets.UTF_8, mappingFile);

            checkColumnNames(mapping);
            checkTableNames(mapping);
            checkIndexNames(mapping);
            checkHaveColumn(mapping);
            checkForeignKeysHaveNames(mapping);

            // CLASS_PATTERN is non-greedy and DOTALL, so each match runs from one <class up to the
            // nearest following </class>.
            Matcher m = CLASS_PATTERN.matcher(mapping);
            while (m.find()) {
                String classMapping = m.group();
                // Returns null when the class name is missing or not loadable; the checks below
                // are then skipped for this class.
                Class c = findClass(classMapping);
                if (c == null) {
                    continue;
                }
                checkTypeProperties(classMapping, c);
                checkUniqueProperties(classMapping, c);
                checkUniqueConstraintsAndIndices(classMapping, c);
            }

            // This runs over the whole file, so composite ids are checked even when findClass
            // failed for their class.
            checkCompIDType(mapping);
        }
    }

    public List<String> getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    private void checkColumnNames(String mapping) {
        checkMatches(mapping, COL_NAME_PATTERN, 1, new CheckableString() {
            public void check(String name) {
                checkIdentifier(name);
            }
        });
    }

    private void checkTableNames(String mapping) {
        checkMatches(mapping, TABLE_NAME_PATTERN, 1, new CheckableString() {
            public void check(String name) {
                checkIdentifier(name);
                // This runs after checkIdentifier, so one bad table name can produce several
                // messages.
                verifyTrue(name + " must be prefixed with cru_ or cwd_",
                        name.startsWith("cru_") || name.startsWith("cwd_"));
            }
        });
    }

    private void checkIndexNames(String mapping) {
        checkMatches(mapping, INDEX_NAME_PATTERN, 1, new CheckableString() {
            public void check(String name) {
                checkIndexName(name);
            }
        });
    }
    
    private void checkHaveColumn(String mapping) {
        checkMatches(mapping, NEED_COL_PATTERN, 0, new CheckableString() {
            public void check(String property) {
                // Lower-casing lets COLUMN= satisfy the check as well. Only the opening tag is
                // searched, so a nested <column> element does not count as a column name.
                String lcProp = property.toLowerCase();
                verifyTrue(property + " requires a column name", lcProp.contains("column="));
            }
        });
    }

    /**
     * Makes three passes over the column-bearing tags of one class. The first enforces naming
     * rules for unique constraints. The second groups property names by unique-key and index name
     * while summing estimated lengths. The third cross-checks those groups.
     */
    private void checkUniqueConstraintsAndIndices(String mapping, Class<?> clazz) {
        // Accepts one or more comma-separated names, each being uk_ plus 1 to 27 lowercase letters
        // or underscores, so at most 30 characters; for example unique-key="uk_a,uk_b".
        final Pattern VALID_UNIQUE_KEY_PATTERN = Pattern.compile("unique-key=\"(uk_[a-z_]{1,27}(,uk_[a-z_]{1,27}){0,})\"");

        checkMatches(mapping, NEED_COL_PATTERN, 0, new CheckableString() {

            final Pattern ANY_UNIQUE_KEY_PATTERN = Pattern.compile("unique-key=\"");
            // This matches unique= but not unique-key=, because the hyphen comes before the =. Any
            // unique attribute is reported, even unique="false".
            final Pattern UNIQUE_TRUE_PATTERN = Pattern.compile("unique=");

            public void check(String property) {
                boolean hasUniqueTrue = UNIQUE_TRUE_PATTERN.matcher(property).find();
                verifyTrue(property + " should have an explicit unique constraint name (unique-key instead of just unique='true')", !hasUniqueTrue);

                boolean hasUniqueKey = ANY_UNIQUE_KEY_PATTERN.matcher(property).find();
                boolean hasValidUniqueKey = VALID_UNIQUE_KEY_PATTERN.matcher(property).find();
                // Passes when there is no unique-key at all, or when its whole quoted value fits
                // VALID_UNIQUE_KEY_PATTERN; a key with an uppercase letter, for example, fails.
                verifyTrue(property + " should have unique-key named uk_[lowercaseletters and _], with less than 30 chars total", hasValidUniqueKey || !hasUniqueKey);
            }
        });

        // HashMultimap stores each property only once per key, so every key maps to a set of
        // property names.
        Multimap<String, String> uniqueKeys = HashMultimap.create(); // unique key -> properties
        Map<String, CheckIdxLength> uniqueKeysLengths = new HashMap<String, CheckIdxLength>();
        Multimap<String, String> indexes = HashMultimap.create(); // index name -> properties
        Map<String, CheckIdxLength> indexesLengths = new HashMap<String, CheckIdxLength>();
        checkMatches(mapping, NEED_COL_PATTERN, 0, new CheckableString() {
            public void check(String property) {

                Matcher uniqueKeyMatcher = VALID_UNIQUE_KEY_PATTERN.matcher(property);
                boolean hasValidUniqueKey = uniqueKeyMatcher.find();
                String propertyName = getPropertyName(property);

                if (hasValidUniqueKey) {
                    // One property may belong to several keys. Each named key receives the
                    // property and adds its length to that key's own running total.
                    for (String keyName : uniqueKeyMatcher.group(1).split(",")) {
                        uniqueKeys.put(keyName, propertyName);
                        checkIndexLength(uniqueKeysLengths, keyName, property, clazz);
                    }

                }
                Matcher indexNameMatcher = INDEX_NAME_PATTERN.matcher(property);
                if (indexNameMatcher.find()) {
                    for (String indexName : indexNameMatcher.group(1).split(",")) {
                        indexes.put(indexName, propertyName);
                        checkIndexLength(indexesLengths, indexName, property, clazz);
                    }
                }
            }
        });

        // A unique key and an index over exactly the same set of property names are reported as
        // redundant. The value collections compare as sets, so an index over a superset of the
        // key's properties passes.
        uniqueKeys.asMap().entrySet().forEach((Map.Entry<String, Collection<String>> uk) -> {
            String keyName = uk.getKey();
            Collection<String> keyColumns = uk.getValue();
            Optional<String> matchingIndex = indexes.asMap().entrySet().stream().filter((Map.Entry<String, Collection<String>> indexEntry) -> indexEntry.getValue().equals(keyColumns)).map(Map.Entry::getKey).findAny();
            if (matchingIndex.isPresent()) {
                verifyTrue(clazz + " shouldn't define a unique-key and an index for the same set of columns. UK=" + keyName + ", index=" + matchingIndex.get() + ", columns=" + keyColumns, false);
            }
        });

        // Totals are checked only after every tag has been added, because one key can gather
        // columns from several tags. The filter uses >=, so a total of exactly 3072 fails.
        Stream.concat(uniqueKeysLengths.entrySet().stream(), indexesLengths.entrySet().stream()).filter( entry -> entry.getValue().idxLen >= MYSQL_MAX_TOTAL_IDX_LEN).forEach(entry -> {
            verifyTrue("Total index/unique constraint length must be less than " + MYSQL_MAX_TOTAL_IDX_LEN + " bytes - currently " + entry.getValue().idxLen + " for " + entry.getKey(), false);
        });

    }

    /**
     * Finds or creates the running total for keyName, then takes this property's share as the
     * difference before and after check. For example, length="100" adds 300 and passes, while
     * length="300" adds 900 and fails unless the key is in the excluded set. Non-string columns
     * add 4.
     */
    private void checkIndexLength(Map<String, CheckIdxLength> uniqueKeysIndexLengths, String keyName, String property, Class<?> clazz) {
        CheckIdxLength checkIdxLength = uniqueKeysIndexLengths.get(keyName);
        if (checkIdxLength == null) {
            checkIdxLength = new CheckIdxLength(clazz);
            uniqueKeysIndexLengths.put(keyName, checkIdxLength);
        }

        int lengthBefore = checkIdxLength.idxLen;
        checkIdxLength.check(property);
        int propertyLength = checkIdxLength.idxLen - lengthBefore;
        verifyTrue("An index for a single column should be lest then 767 but it is " + propertyLength + " for " + property,
                propertyLength < MYSQL_MAX_IDX_LEN || EXCLUDED_FROM_INDEX_LENGTH_CHECKS.contains(keyName));
    }

    private void checkForeignKeysHaveNames(String mapping) {
        checkMatches(mapping, NEED_FK_PATTERN, 0, new CheckableString() {

            // Accepts either FK plus 1 to 28 uppercase letters or digits, or fk_ plus 1 to 27
            // lowercase letters or underscores.
            final Pattern OLD_GENERATED_FOREIGN_KEY_PATTERN = Pattern.compile("foreign-key=\"FK[0-9A-Z]{1,28}\"");
            final Pattern NATURAL_NAME_FOREIGN_KEY_PATTERN = Pattern.compile("foreign-key=\"fk_[a-z_]{1,27}\"");

            public void check(String property) {
                verifyTrue(property + " requires an explicit foreign-key name",
                        OLD_GENERATED_FOREIGN_KEY_PATTERN.matcher(property).find() ||
                                NATURAL_NAME_FOREIGN_KEY_PATTERN.matcher(property).find());
            }
        });
    }

    /**
     * Checks each tag it is given against the getters of class c. Strings mapped as varchar must
     * carry a type and a length, and unique ones must also fit the single-column limit.
     */
    private class StringPropChecker extends CheckableString {

        final Class c;

        private StringPropChecker(Class c) {
            this.c = c;
        }

        public void check(final String property) {
            // Verify that String props have a length definition
            String fieldName = getPropertyName(property);
            try {
                // isPropertyAString throws PropertyNotFoundException when no matching getter
                // exists; the catch below records that as an error.
                if (isPropertyAString(fieldName, c)) {
                    String lcprop = property.toLowerCase();
                    // Text and clob columns need no length, so only strings mapped as varchar are
                    // checked here.
                    if (isPropertyAsVarchar(lcprop)) {
                        verifyTrue("String property must have a type: " + property,
                                lcprop.contains("type=\"string\""));
                        // The unique-key bound is checked only once a length is known to exist,
                        // because parsing depends on it.
                        if (verifyTrue("String property must have a length: " + property,
                                lcprop.contains("length="))) {
                            // for unique-key strings
                            if (lcprop.contains("unique-key=")) {
                                System.out.println("Checking unique string " + property);
                                // The [\s\S]* prefix lets the length be found even when the tag
                                // spans several lines; a non-numeric value throws
                                // NumberFormatException.
                                String len = lcprop.replaceAll("[\\s\\S]*length=\"([^\"]*)[^>]*>", "$1");
                                // For example, length="255" gives 765 and passes, while
                                // length="256" gives 768 and fails.
                                verifyTrue("unique string property must have a length < " + MYSQL_MAX_IDX_LEN + " bytes: " + property,
                                        Integer.parseInt(len) * 3 < MYSQL_MAX_IDX_LEN); // estimate 3 bytes per char
                            }
                        }
                    }

                }
            } catch (PropertyNotFoundException e) {
                fail("No such property " + fieldName + " for " + c + " in " + property);
            }

        }
    }

    /**
     * The greedy .* picks the last name=" in a single-line tag and drops the text before it; if no
     * name attribute matches, the text comes back unchanged. For example, <property name="title"
     * column="title"/> gives title.
     */
    private String getPropertyName(String property) {
        return property.replaceAll(".*name=\"([^\"]*)[^>]*>", "$1");
    }

    /**
     * For each composite-id, the text from its start up to </composite-id> (or to the end of the
     * file if that tag is missing) is checked for string lengths and for the total estimated key
     * length.
     */
    private void checkCompIDType(String mapping) {
        Matcher m = COMPID_CLASS_NAME_PATTERN.matcher(mapping);
        // Each composite-id in the file is checked against its own key-properties.
        while (m.find()) {
            String className = m.group(1);
            int compIdEnd = mapping.indexOf("</composite-id>", m.start());
            String compId = mapping.substring(m.start(), compIdEnd < 0 ? mapping.length() : compIdEnd);
            if (className != null) {
                final Class c;
                try {
                    c = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    fail("Class " + className + "Not found");
                    // continue skips this composite id, so the checks below never use a class that
                    // failed to load.
                    continue;
                }
                checkMatches(compId, KEY_PROPERTY_PATTERN, 0, new StringPropChecker(c));
                // A fresh accumulator for each composite id keeps the totals separate. For
                // example, two string key-properties of length 255 plus one long give 765 + 765 +
                // 4 = 1534.
                CheckIdxLength checker = new CheckIdxLength(c);
                checkMatches(compId, KEY_PROPERTY_PATTERN, 0, checker);
                verifyTrue("Total composite id length must be less than " + MYSQL_MAX_TOTAL_IDX_LEN + " bytes - currently " + checker.idxLen + " for class " + className,
                        checker.idxLen < MYSQL_MAX_TOTAL_IDX_LEN);
            }
        }
    }

    /**
     * Sums an estimated byte length over every property passed to check; the outer code reads
     * idxLen directly once all matches have been fed in.
     */
    private class CheckIdxLength extends CheckableString {

        private final Class c;
        private int idxLen = 0;

        private CheckIdxLength(Class c) {
            this.c = c;
        }

        public void check(final String property) {
            // Accumulate the estimated byte length of the key columns
            String fieldName = getPropertyName(property);
            try {
                if (isPropertyAString(fieldName, c)) {
                    String lcprop = property.toLowerCase();
                    if (isPropertyAsVarchar(lcprop)) {
                        String len = lcprop.replaceAll("[\\s\\S]*length=\"([^\"]*)[^>]*>", "$1");
                        // With no length attribute the replacement leaves the tag text as it is,
                        // and parseInt then throws NumberFormatException, which is not caught
                        // here.
                        idxLen += Integer.parseInt(len) * 3;
                    } else {
                        fail("Can't use text/clob field as unique key: " + fieldName + " in " + property);
                    }
                } else {
                    // non-string columns count as 4 bytes
                    idxLen += 4;
                }
                System.out.println("checking key property " + fieldName + " in " + property + " length so far " + idxLen);
            } catch (PropertyNotFoundException e) {
                fail("No such property " + fieldName + " in " + property + " for class " + c);
            }
        }
    }

    /**
     * The input is already lower case, so the clob class name is lower-cased before comparing. Any
     * other type, or no type at all, counts as varchar.
     */
    private boolean isPropertyAsVarchar(String lcprop) {
        return !lcprop.contains("type=\"text\"") &&
                !lcprop.contains(("type=\"" + StringClobType.class.getName() + "\"").toLowerCase());
    }

    /**
     * Every <properties unique="true"> block found in the class mapping is reported as an error.
     */
    private void checkUniqueProperties(String mapping, Class c) {
        checkMatches(mapping, UPROPERTIES_PATTERN, 0, new CheckableString() {
            public void check(String mapping) {
                verifyTrue(mapping + " - don't use <properties unique='true', add unique-key on the properties themselves instead",
                        false);
            }
        });
    }

    /**
     * Searches public methods first, inherited ones included, then declared methods up the
     * superclass chain so that non-public getters are found too. The first method named is or get
     * plus the capitalised property wins, and only its return type decides the result. Throws
     * PropertyNotFoundException when no such getter exists.
     */
    private boolean isPropertyAString(String propertyName, Class c) {
        for (Method m : c.getMethods()) {
            if (m.getName().matches("(is|get)" + capFirstChar(propertyName))) {
                return m.getReturnType().getName().equals("java.lang.String");
            }
        }
        Class clazz = c;
        do {
            for (Method m : clazz.getDeclaredMethods()) {
                if (m.getName().matches("(is|get)" + capFirstChar(propertyName))) {
                    return m.getReturnType().getName().equals("java.lang.String");
                }
            }
            clazz = clazz.getSuperclass();
        } while (clazz != null);
        throw new PropertyNotFoundException("Property " + propertyName + " not found");
    }

    /**
     * An empty name makes substring throw StringIndexOutOfBoundsException.
     */
    private String capFirstChar(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * With group 0 the target receives the whole match; with group 1 it receives the first
     * captured attribute value.
     */
    private void checkMatches(String mapping, Pattern pat, int group, CheckableString target) {
        Matcher m = pat.matcher(mapping);
        while (m.find()) {
            String name = m.group(group);
            target.check(name);
        }
    }

    /**
     * like the other parts of this test, this looks for text of the form [property] [attr]="blah"
     */
    private static final Pattern SUBCLASS_OPEN_PATTERN = Pattern.compile("<subclass name=\"([^\"]*)\"[^/]*>");
    private static final Pattern SUBCLASS_CLOSE_PATTERN = Pattern.compile("</subclass>");
    /**
     * The name attribute must come before class, separated by a single space. [^/]* rules out a
     * slash before >, so self-closing tags do not open a scope.
     */
    private static final Pattern COMPONENT_OPEN_PATTERN = Pattern.compile("<component name=\"([^\"]*)\" class=\"([^\"]*)\"[^/]*>");
    private static final Pattern COMPONENT_CLOSE_PATTERN = Pattern.compile("</component>");
    private static final Pattern COMPOSITE_OPEN_PATTERN = Pattern.compile("<composite-element class=\"([^\"]*)\"[^/]*>");
    private static final Pattern COMPOSITE_CLOSE_PATTERN = Pattern.compile("</composite-element>");
    
    private static final Pattern CLASS_PATTERN = Pattern.compile("<class.*?</class>", Pattern.DOTALL);

    // Examine the strings of this mapping, and check they have a length attribute
    private void checkTypeProperties(String mapping, final Class outerClass) {

        // Walks the class mapping one position at a time, trying each pattern anchored at the
        // current position. Property and id tags are checked against the class of the open
        // subclass, component or composite element, or against the outer class if none is open.
        // Scopes do not nest: any close tag returns to the outer class.
        StringPropChecker checker = new StringPropChecker(outerClass);
        StringPropChecker subchecker = null;

        Matcher p = PROPERTY_PATTERN.matcher(mapping);
        Matcher subclassOpen = SUBCLASS_OPEN_PATTERN.matcher(mapping);
        Matcher subclassClose = SUBCLASS_CLOSE_PATTERN.matcher(mapping);
        Matcher componentOpen = COMPONENT_OPEN_PATTERN.matcher(mapping);
        Matcher componentClose = COMPONENT_CLOSE_PATTERN.matcher(mapping);
        Matcher compositeOpen = COMPOSITE_OPEN_PATTERN.matcher(mapping);
        Matcher compositeClose = COMPOSITE_CLOSE_PATTERN.matcher(mapping);
        
        String tail = mapping;
        while (tail.length() > 0) {
            int offset = 0;
            if (p.lookingAt()) {
                StringPropChecker currentChecker = subchecker == null ? checker : subchecker;
                currentChecker.check(p.group(0));
                offset = p.end();
            } else if (subclassOpen.lookingAt()) {
                String className = subclassOpen.group(1);
                try {
                    // If loading fails, subchecker keeps its previous value, which is null
                    // (meaning the outer class) after a close tag.
                    subchecker = new StringPropChecker(Class.forName(className));
                } catch (ClassNotFoundException e) {
                    fail("Class " + className + " Not found");
                }
                offset = subclassOpen.end();
            } else if (subclassClose.lookingAt()) {
                subchecker = null;
                offset = subclassClose.end();
            } else if (componentOpen.lookingAt()) {
                String name = componentOpen.group(1);
                String className = componentOpen.group(2);
                // The component's own name is checked as a property of the enclosing class, so
                // that class must have a getter for it.
                checker.check(name);
                try {
                    subchecker = new StringPropChecker(Class.forName(className));
                } catch (ClassNotFoundException e) {
                    fail("Class " + className + " Not found");
                }
                offset = componentOpen.end();                
            } else if (componentClose.lookingAt()) {
                subchecker = null;
                offset = componentClose.end();
            } else if (compositeOpen.lookingAt()) {
                String className = compositeOpen.group(1);
                try {
                    subchecker = new StringPropChecker(Class.forName(className));
                } catch (ClassNotFoundException e) {
                    fail("Class " + className + " Not found");
                }
                offset = compositeOpen.end();
            } else if (compositeClose.lookingAt()) {
                subchecker = null;
                offset = compositeClose.end();
            } else {
                // No tag starts at this position, so the walk advances by one character.
                offset++;
            }

            if (offset >= tail.length()) {
                break;
            }
            tail = tail.substring(offset);
            // Each matcher is reset onto the shortened tail so that lookingAt anchors at its new
            // start.
            p.reset(tail);
            subclassClose.reset(tail);
            subclassOpen.reset(tail);
            componentClose.reset(tail);
            componentOpen.reset(tail);
            compositeClose.reset(tail);
            compositeOpen.reset(tail);
        }
    }

    /**
     * Returns the class named on the first <class line. It returns null with an error recorded
     * when loading fails, and null with no error when no name matches.
     */
    private Class findClass(String mapping) {
        Class c = null;
        Matcher m = CLASS_NAME_PATTERN.matcher(mapping);
        if (m.find()) {
            String className = m.group(1);
            if (className != null) {
                try {
                    c = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    fail("Class " + className + " Not found");
                }
            }
        }
        return c;
    }

    private void checkIdentifier(String name) {
        // A null name is reported once, and the remaining checks are skipped so they do not
        // dereference it.
        verifyTrue("Identifier is null", name != null);
        if (name != null) {
            verifyTrue(name + " must be lower case", name.toLowerCase().equals(name));
            verifyTrue(name + " must be less than " + MAX_NAME_LEN + " chars", name.length() < MAX_NAME_LEN);
        }
    }

    /**
     * Unlike checkIdentifier, this limits only length, applied to each comma-separated name; case
     * is not checked.
     */
    private void checkIndexName(String indexValue) {
        verifyTrue("Identifier is null", indexValue != null);
        if (indexValue != null) {
            Arrays.stream(indexValue.split(",")).forEach(name -> {
                verifyTrue(name + " must be less than " + MAX_NAME_LEN + " chars", name.length() < MAX_NAME_LEN);
            });
        }
    }

    /**
     * Returns the test result so that callers can run a dependent check only when this one passed,
     * as StringPropChecker does for length.
     */
    private boolean verifyTrue(String message, boolean test) {
        if (!test) {
            errors.add("In " + mappingFile.getName() + ": " + message);
        }
        return test;
    }

    private void fail(String message) {
        verifyTrue(message, false);
    }

    /**
     * Exits with -1 on lint errors or on a read failure, and otherwise returns normally.
     */
    public static void main(String[] args) {
        DbLint dbLint = new DbLint();
        try {
            dbLint.testMappingLint();
            if (dbLint.hasErrors()) {
                System.err.println("Mapping files have " + dbLint.getErrors().size() + " errors");
                for (String message : dbLint.getErrors()) {
                    System.err.println(message);
                }
                System.exit(-1);
            }
        } catch (IOException e) {
            System.err.println("DB Lint failed, sorry. Reason: " + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }

    }

}
