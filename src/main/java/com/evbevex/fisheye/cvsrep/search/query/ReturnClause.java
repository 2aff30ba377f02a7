/*
 * Describes the columns a search query returns and extracts each column's value from a
 * FileRevision. Each column is a Field that knows its query name, an optional display name and a
 * value Type. Abstract classes per Type route asObject to the one typed accessor that a concrete
 * field implements, while the other accessors fall back to empty or zero defaults. A ReturnClause
 * holds the fields in the order they were added and renders them back to query text as a
 * comma-separated list. The reviews column resolves review ids through ReviewManager and checks
 * view permission for each review.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.State;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.tags.MaybeReview;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.util.ISO8601DateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the fields to be returned by a search query
 */
public class ReturnClause {
    /**
     * Value kind of a column, which tells callers which typed accessor (asDate, asInt,
     * asStringArray and so on) yields a meaningful result for a Field.
     */
    public enum Type {
        DATE, STRING, INTEGER, STRING_ARRAY, MAP_ARRAY, PATH
    }

    /**
     * Base for one returned column. Callers check getType (or isInt/isDate) and then call the
     * matching accessor; the accessors that do not match return null, 0 or an empty array or list
     * rather than failing.
     */
    public static abstract class Field {
        /**
         * Starts equal to field and changes only through setColumnName, which is how an "as" alias
         * is recorded; field itself never changes.
         */
        private String columnName;
        private final String field;
        private final Type type;

        protected Field(String expr, Type type) {
            this.columnName = expr;
            this.field = expr;
            this.type = type;
        }

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public String getField() {
            return field;
        }

        public Type getType() {
            return type;
        }

        public boolean isInt() {
            return getType() == Type.INTEGER;
        }

        public boolean isDate() {
            return getType() == Type.DATE;
        }

        public Path asPath(FileRevision fi) {
            return null;
        }

        /**
         * The default text form is the toString of asObject, or null when asObject returns null;
         * DateTypeField overrides this to give an ISO 8601 date instead of Date.toString.
         */
        public String asString(FileRevision fi) {
            Object o = this.asObject(fi);
            return o == null ? null : o.toString();
        }

        /**
         * Zero for every field that is not a DATE field, so a zero here does not tell the epoch
         * apart from a non-date column.
         */
        public long asDate(FileRevision fi) {
            return 0;
        }

        public int asInt(FileRevision fi) {
            return 0;
        }

        public Date asDateValue(FileRevision fi) {
            return null;
        }

        public String[] asStringArray(FileRevision fi) {
            return new String[]{};
        }

        public Map[] asMapArray(FileRevision fi) {
            return new HashMap[]{};
        }


        public List asList(FileRevision fi) {
            return Collections.EMPTY_LIST;
        }

        public abstract Object asObject(FileRevision fi);

        /**
         * Writes the field name, plus an alias only when the column was renamed. For example, an
         * AuthorField renamed to who renders as author as, followed by who quoted through
         * Clause.quoteString; an unrenamed field renders just author.
         */
        public void toQueryString(StringBuffer buf) {
            buf.append(this.field);
            if (!this.field.equals(this.columnName)) {
                buf.append(" as ");
                Clause.quoteString(this.columnName, buf);
            }
        }
    }


    public static abstract class PathTypeField extends Field {
        protected PathTypeField(String columnName) {
            super(columnName, Type.PATH);
        }

        /**
         * Redeclared abstract so that every path field must supply the value that asObject
         * returns.
         */
        public abstract Path asPath(FileRevision fi);

        public Object asObject(FileRevision fi) {
            return asPath(fi);
        }
    }

    public static abstract class StringTypeField extends Field {
        protected StringTypeField(String columnName) {
            super(columnName, Type.STRING);
        }

        /**
         * Subclasses must implement this, and asObject returns the same string, so string fields
         * never use the toString default from Field.
         */
        public abstract String asString(FileRevision fi);


        public Object asObject(FileRevision fi) {
            return asString(fi);
        }
    }

    public static abstract class StringArrayTypeField extends Field {
        protected StringArrayTypeField(String columnName) {
            super(columnName, Type.STRING_ARRAY);
        }

        public abstract String[] asStringArray(FileRevision fi);

        public Object asObject(FileRevision fi) {
            return asStringArray(fi);
        }
    }

    public static abstract class MapArrayTypeField extends Field {
        protected MapArrayTypeField(String columnName) {
            super(columnName, Type.MAP_ARRAY);
        }

        public abstract Map[] asMapArray(FileRevision fi);

        public Object asObject(FileRevision fi) {
            return asMapArray(fi);
        }
    }

    public static abstract class DateTypeField extends Field {
        protected DateTypeField(String columnName) {
            super(columnName, Type.DATE);
        }

        /**
         * Milliseconds since the epoch, as taken by the Date constructor; asDateValue, asString
         * and asObject are all derived from this one value.
         */
        public abstract long asDate(FileRevision fi);

        public Date asDateValue(FileRevision fi) {
            return new Date(asDate(fi));
        }

        public String asString(FileRevision fi) {
            return ISO8601DateHelper.toIsoDate(asDate(fi));
        }

        public Object asObject(FileRevision fi) {
            return asDateValue(fi);
        }
    }

    public static abstract class IntTypeField extends Field {
        protected IntTypeField(String columnName) {
            super(columnName, Type.INTEGER);
        }

        public abstract int asInt(FileRevision fi);

        public Object asObject(FileRevision fi) {
            // The int is autoboxed to an Integer here, so asObject is never null for integer
            // fields.
            return asInt(fi);
        }
    }

    public static class PathField extends PathTypeField {
        public PathField() {
            super("path");
        }

        public Path asPath(FileRevision fi) {
            return fi.getPath();
        }
    }

    public static class RevisionField extends StringTypeField {
        public RevisionField() {
            super("revision");
        }

        public String asString(FileRevision fi) {
            return fi.getRevision();
        }
    }

    public static class AuthorField extends StringTypeField {
        public AuthorField() {
            super("author");
        }

        public String asString(FileRevision fi) {
            return fi.getAuthor();
        }
    }

    public static class DateField extends DateTypeField {
        public DateField() {
            super("date");
        }

        public long asDate(FileRevision fi) {
            return fi.getDate();
        }
    }

    public static class CommentField extends StringTypeField {
        public CommentField() {
            super("comment");
        }

        public String asString(FileRevision fi) {
            return fi.getComment();
        }
    }

    public static class ChangeSetField extends StringTypeField {
        public ChangeSetField() {
            super("csid");
        }

        public String asString(FileRevision fi) {
            return fi.getChangeSetId();
        }
    }

    /**
     * Boolean properties are exposed as STRING columns holding "true" or "false" through
     * String.valueOf, not as a separate boolean type.
     */
    public static class IsBinaryField extends StringTypeField {
        public IsBinaryField() {
            super("isBinary");
        }

        public String asString(FileRevision fi) {
            return String.valueOf(fi.isBinary());
        }
    }

    public static class IsDeletedField extends StringTypeField {
        public IsDeletedField() {
            super("isDeleted");
        }

        /**
         * Reports isDead, so the isDeleted column is "true" for dead revisions.
         */
        public String asString(FileRevision fi) {
            return String.valueOf(fi.isDead());
        }
    }

    public static class IsAddedField extends StringTypeField {
        public IsAddedField() {
            super("isAdded");
        }

        public String asString(FileRevision fi) {
            return String.valueOf(fi.isAdded());
        }
    }

    public static class IsCopiedField extends StringTypeField {
        public IsCopiedField() {

            super("isCopied");
        }

        public String asString(FileRevision fi) {
            return String.valueOf(fi.isCopy());
        }
    }

    public static class IsMovedField extends StringTypeField {
        public IsMovedField() {
            super("isMoved");
        }

        public String asString(FileRevision fi) {
            return String.valueOf(fi.isMove());
        }
    }

    public static class TotalLinesField extends IntTypeField {
        protected TotalLinesField() {
            super("totalLines");
        }

        public int asInt(FileRevision fi) {
            return fi.getLineCount();
        }
    }

    public static class LinesAddedField extends IntTypeField {
        protected LinesAddedField() {
            super("linesAdded");
        }

        public int asInt(FileRevision fi) {
            return fi.getLinesAdded();
        }
    }

    public static class LinesRemovedField extends IntTypeField {
        protected LinesRemovedField() {
            super("linesRemoved");
        }

        public int asInt(FileRevision fi) {
            return fi.getLinesRemoved();
        }
    }

    public static class TagsField extends StringArrayTypeField {
        protected TagsField() {
            super("tags");
        }

        /**
         * Sorts the list returned by getTags in place into natural String order, then copies it
         * into a new array of the same size; an empty tag list gives an empty array.
         */
        public String[] asStringArray(FileRevision fi) {
            List<String> tagList = fi.getTags();
            Collections.sort(tagList);
            String[] tags = new String[tagList.size()];
            tagList.toArray(tags);
            return tags;
        }
    }

    public static class ReviewsField extends MapArrayTypeField {
        public ReviewsField() {
            super("reviews");
        }

        /**
         * Looks up each review id of the revision in list order and pairs the Review with whether
         * the viewReview action is permitted on it. Duplicate ids produce duplicate entries.
         */
        public List<MaybeReview> asReviewList(FileRevision fi) {
            final List<Integer> rids = fi.getReviewIds();
            final List<MaybeReview> result = new LinkedList<MaybeReview>();
            for (Integer rid : rids) {
                final Review r = ReviewManager.getReviewById(rid);
                result.add(new MaybeReview(r, ReviewUtil.canDoReviewAction("action:viewReview", r)));
            }
            return result;
        }

        public List asList(FileRevision fi) {
            return asReviewList(fi);
        }

        /**
         * Builds one map per review. When MaybeReview supplies a Review, the map holds id, title,
         * description (trimmed, or empty when null), state name and isDraft/isOpen/isClosed as
         * "true" or "false". Otherwise it holds only the id from MaybeReview.getPermaId.
         */
        public Map[] asMapArray(FileRevision fi) {
            final List<Map<String, String>> results = new ArrayList<Map<String, String>>();
            for (MaybeReview mr : asReviewList(fi)) {
                // LinkedHashMap keeps keys in insertion order, so id always comes first when the
                // map is iterated.
                final Map<String, String> values = new LinkedHashMap<String, String>();
                if (mr.getReview() != null) {
                    final Review r = mr.getReview();
                    values.put("id", r.getPermaId());
                    values.put("title", r.getName() != null ? r.getName().trim() : "");
                    values.put("description", r.getDescription() != null ? r.getDescription().trim() : "");
                    final State state = r.getState();
                    values.put("state", state.getName());
                    values.put("isDraft", state.isDraftMetaState() ? "true" : "false");
                    values.put("isOpen", state.isOpenMetaState() ? "true" : "false");
                    values.put("isClosed", state.isClosedMetaState() ? "true" : "false");
                } else {
                    values.put("id", mr.getPermaId());
                }
                results.add(values);
            }
            return results.toArray(new Map[results.size()]);
        }
    }

    /**
     * Column order is the order of addField calls; getField indexes into this list and throws
     * IndexOutOfBoundsException for i outside 0 to numFields()-1.
     */
    private final List<Field> fields = new ArrayList();

    public void addField(Field f) {
        fields.add(f);
    }

    public int numFields() {
        return fields.size();
    }

    public Field getField(int i) {
        return fields.get(i);
    }

    /**
     * Joins the query text of each field with ", ", writing the separator before every field but
     * the first, so no trailing comma appears and an empty clause writes nothing.
     */
    public void toString(StringBuffer buf) {
        String sep = "";
        for (Field field : fields) {
            buf.append(sep);
            field.toQueryString(buf);
            sep = ", ";
        }
    }
}
