/*
 * Rewrites generated "create index" statements so that long string columns are indexed only by a
 * 255-character prefix. The constructor scans every table in the Hibernate Configuration and
 * records, per table, the columns whose dialect SQL type is a varchar longer than 255 or is
 * longtext. apply uses that map to rewrite statements on those tables and passes every other
 * string through unchanged. An instance should be built from the same configuration whose DDL it
 * transforms.
 */
package com.evbevex.crucible.helpers;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;

public class MySQLConstraintTransformer implements Function<String, String> {
    private static final Logger LOGGER = Logger.getLogger(MySQLConstraintTransformer.class);

    /**
     * The whole string must match this exact lowercase, single-spaced form, so statements with
     * other spacing, other case or a trailing semicolon pass through untouched.
     */
    private static final Pattern INDEX_PATTERN = Pattern.compile("create index (\\w+) on (\\w+) \\((.+)\\)");
    private static final Pattern VARCHAR_PATTERN = Pattern.compile("varchar\\(([0-9]+)\\)");
    private static final int MYSQL_CHAR_INDEX_LIMIT = 255;
    private Multimap<String, String> tableColumnsToTrim = HashMultimap.create();

    public MySQLConstraintTransformer(Configuration cfg, Dialect dialect) {
        Mapping mapping = cfg.buildMapping();
        Iterator tableIterator = cfg.getTableMappings();
        while (tableIterator.hasNext()) {
            Table table = (Table) tableIterator.next();
            Iterator columnIterator = table.getColumnIterator();
            while (columnIterator.hasNext()) {
                Column column = (Column) columnIterator.next();
                String sqlType = column.getSqlType(dialect, mapping);
                Matcher varCharMatcher = VARCHAR_PATTERN.matcher(sqlType);
                // && binds tighter than ||, so a column qualifies if it is a varchar over 255 or
                // is exactly longtext; varchar(255) does not qualify, while varchar(256) does.
                if (varCharMatcher.matches() && Integer.valueOf(varCharMatcher.group(1)) > MYSQL_CHAR_INDEX_LIMIT
                        || sqlType.equals("longtext")) {
                    tableColumnsToTrim.put(table.getName(), column.getName());
                }
            }
        }
    }

    @Override
    public String apply(String input) {
        Matcher indexMatcher = INDEX_PATTERN.matcher(input);
        if (!indexMatcher.matches()) {
            return input;
        }

        String indexName = indexMatcher.group(1);
        String tableName = indexMatcher.group(2);
        Iterable<String> columns = Splitter.on(",").trimResults().split(indexMatcher.group(3));

        if (!tableColumnsToTrim.containsKey(tableName)) {
            return input;
        }

        Iterable<String> truncatedIndexes = Iterables.transform(columns,
                line -> {
                    // Splitting on parentheses turns title(100) into [title, 100] and title into
                    // [title]. A recorded column keeps a given prefix of at most 255 and otherwise
                    // gets (255), so body(1000) becomes body(255).
                    List<String> nameAndLength = ImmutableList.copyOf(Splitter.on(CharMatcher.anyOf("()")).omitEmptyStrings().trimResults().split(line));
                    String columName = nameAndLength.get(0);
                    if (tableColumnsToTrim.get(tableName).contains(columName)) {
                        if (nameAndLength.size() > 1 && Integer.valueOf(nameAndLength.get(1)) <= MYSQL_CHAR_INDEX_LIMIT) {
                            return line;
                        } else {
                            return String.format("%s(%s)", columName, MYSQL_CHAR_INDEX_LIMIT);
                        }
                    } else {
                        return line;
                    }
                });
        // The statement is rebuilt with ", " separators, so the output can differ from the input
        // in spacing alone, and the log message below then fires as well.
        String output = "create index " + indexName + " on " + tableName + " (" + Joiner.on(", ").join(truncatedIndexes) + ")";

        if (!output.equals(input)) {
            LOGGER.info(String.format("Truncated MySQL index for %s (%s -> %s)", tableName,
                    ImmutableList.copyOf(columns), ImmutableList.copyOf(truncatedIndexes)));
        }

        return output;
    }
}
