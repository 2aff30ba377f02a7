/*
 * Accumulates line-count changes and commit counts over time and turns them into JFreeChart XY
 * series. Points first go into an exact store sorted by date. When that store reaches its capacity
 * it is flushed into a fixed number of equal-width date buckets. From then on the buckets take
 * every later date inside their span, and they widen when a flush brings dates outside it. Once
 * buckets exist, building a series or writing to a stream first flushes pending exact points into
 * them, so those calls change state. toStream and fromStream must keep the same field order.
 */
package com.evbevex.fisheye.vis;

import gnu.trove.TLongArrayList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.jfree.data.xy.XYSeries;

public class LinecountCollator {
    /**
     * Exact per-date store; it is never replaced, only cleared after each flush.
     */
    private final IrregularData mIrregular;
    /**
     * Bucketed store; it is null until the first flush, and while it is null all data lives in
     * mIrregular.
     */
    private RegularData mRegular;
    /**
     * Number of buckets used when the bucketed store is created.
     */
    private final int MAX_HOLD_SIZE;

    /**
     * Three parallel lists indexed alike: sorted distinct dates, the summed line change at each
     * date, and the summed commit increment at each date. mSize is the capacity at which isFull
     * becomes true.
     */
    private static class IrregularData {
        private final TLongArrayList mDomain;
        private final TLongArrayList mRange;
        private final TLongArrayList mRangeCount;
        private final int mSize;
        private static final int TOKEN = (int) 'I';


        /**
         * Used only by fromStream, to rebuild from lists that were written in sorted order.
         */
        private IrregularData(TLongArrayList domain, TLongArrayList range, TLongArrayList rangeCount, int size) {
            mDomain = domain;
            mRange = range;
            mRangeCount = rangeCount;
            mSize = size;
        }

        public IrregularData(int size) {

            mSize = size;
            mDomain = new TLongArrayList(size);
            mRange = new TLongArrayList(size);
            mRangeCount = new TLongArrayList(size);
        }

        /**
         * Adding to a date already present never grows the lists, so only new distinct dates move
         * the store toward full.
         */
        public boolean isFull() {
            return (mSize == mDomain.size());
        }

        public boolean isEmpty() {
            return mDomain.isEmpty();
        }

        /**
         * Callers use this only on a non-empty store; RegularData asserts that before calling it.
         */
        public long getMinDate() {
            return mDomain.get(0);
        }

        /**
         * Returns 0 for an empty store, and getMaxDomain then compares that 0 like any date.
         */
        public long getMaxDate() {
            return mDomain.size() > 0 ? mDomain.get(mDomain.size() - 1) : 0;
        }

        /**
         * Keeps mDomain sorted and free of duplicates. An existing date has its change and
         * increment added in place; a new date is inserted at its sorted position in all three
         * lists.
         */
        public void addDatapoint(long date, long change, long inc) {
            int idx = mDomain.binarySearch(date);
            if (idx >= 0) {
                mRange.set(idx, mRange.get(idx) + change);
                mRangeCount.set(idx, mRangeCount.get(idx) + inc);
            } else {
                // binarySearch returned -(insertion point)-1, so idx is now insertion point + 1,
                // and a value past the size means appending. E.g. with domain [10,20], date 25
                // gives -3, and idx 3 > 2 appends; date 15 gives -2, so idx 2 is decremented to
                // insert at 1.
                idx = -idx;
                if (idx > mDomain.size()) {
                    mDomain.add(date);
                    mRange.add(change);
                    mRangeCount.add(inc);
                } else {
                    idx--;
                    mDomain.insert(idx, date);
                    mRange.insert(idx, change);
                    mRangeCount.insert(idx, inc);
                }
            }
        }

        public void clear() {
            mDomain.clear();
            mRange.clear();
            mRangeCount.clear();
        }

        /**
         * Emits the running total of changes, so each point is the net line count at that date;
         * e.g. changes +10, +5, -10 plot as 10, 15, 5.
         */
        public void addToDataSeries(XYSeries ds) {
            long change = 0;
            for (int i = 0; i < mDomain.size(); i++) {
                long date = mDomain.get(i);
                change += mRange.get(i);
                ds.add(date, change);
            }
        }

        /**
         * Emits each date's increment on its own, without accumulating.
         */
        public void addCountToDataSeries(XYSeries ds) {
            for (int i = 0; i < mDomain.size(); i++) {
                ds.add(mDomain.get(i), mRangeCount.get(i));
            }


        }

        /**
         * Field order here must match fromStream.
         */
        private void toStream(DataOutputStream out) throws IOException {
            writeArray(out, mDomain);
            writeArray(out, mRange);
            writeArray(out, mRangeCount);
            out.writeInt(mSize);
        }


        private static IrregularData fromStream(DataInputStream in) throws IOException {
            TLongArrayList domain = readArray(in);
            TLongArrayList range = readArray(in);
            TLongArrayList rangeCount = readArray(in);
            int size = in.readInt();

            return new IrregularData(domain, range, rangeCount, size);
        }
    }

    /**
     * Holds mSize equal-width buckets spanning mMinRegularDate to mMaxRegularDate. Each bucket
     * sums the changes and increments of the dates that fall into it, so exact dates are lost.
     */
    private static class RegularData {
        private TLongArrayList mRange;
        private TLongArrayList mRangeCount;
        private long mMinRegularDate;
        private long mMaxRegularDate;

        private final int mSize;
        private static final int TOKEN = (int) 'R';


        private RegularData(TLongArrayList range, TLongArrayList rangeCount, long minRegularDate, long maxRegularDate, int size) {
            mRange = range;
            mRangeCount = rangeCount;
            mMinRegularDate = minRegularDate;
            mMaxRegularDate = maxRegularDate;
            mSize = size;
        }

        /**
         * The span is taken from the first flush's own dates, so copyFrom never rescales here and
         * only buckets each point.
         */
        public RegularData(int size, IrregularData initialData) {
            assert !initialData.isEmpty();
            mSize = size;
            mRange = new TLongArrayList(size);
            mRangeCount = new TLongArrayList(size);
            // fill grows the list to mSize zero entries, so set() is valid on any bucket index.
            mRange.fill(0, mSize, 0);
            mRangeCount.fill(0, mSize, 0);
            mMinRegularDate = initialData.getMinDate();
            mMaxRegularDate = initialData.getMaxDate();
            copyFrom(initialData);
        }

        public boolean withinDomain(long date) {
            return mMinRegularDate <= date && date <= mMaxRegularDate;
        }


        /**
         * Maps a date linearly to a bucket. E.g. with span 0..1000 and 300 buckets, date 500 goes
         * to bucket 150, while date 1000 computes 300 and is clamped to 299. Dates outside the
         * span land in the first or last bucket.
         */
        public void addDatapoint(long date, long change, long inc) {
            long t = date;
            int idx = (int) ((t - mMinRegularDate) * mSize / (mMaxRegularDate - mMinRegularDate));
            idx = Math.max(idx, 0);
            idx = Math.min(idx, mSize - 1);
            mRange.set(idx, mRange.get(idx) + change);
            mRangeCount.set(idx, mRangeCount.get(idx) + inc);
        }

        /**
         * If the incoming data reaches past either end of the span, the span is widened to cover
         * both and fresh zeroed buckets are allocated. Each old bucket is then re-added at its
         * start date, after which every incoming point is bucketed.
         */
        public void copyFrom(IrregularData data) {
            assert !data.isEmpty();
            if (!withinDomain(data.getMinDate()) || !withinDomain(data.getMaxDate())) {
                // need to rescale this guy

                TLongArrayList oldRange = mRange;
                TLongArrayList oldRangeCount = mRangeCount;
                long oldMin = mMinRegularDate;
                long oldMax = mMaxRegularDate;
                mRange = new TLongArrayList(mSize);
                mRangeCount = new TLongArrayList(mSize);
                mRange.fill(0, mSize, 0);
                mRangeCount.fill(0, mSize, 0);

                mMinRegularDate = Math.min(oldMin, data.getMinDate());
                mMaxRegularDate = Math.max(oldMax, data.getMaxDate());

                // Each old bucket's whole total moves to the new bucket that contains the old
                // bucket's start date.
                for (int i = 0; i < oldRange.size(); i++) {
                    long date = oldMin + i * (oldMax - oldMin) / oldRange.size();
                    long change = oldRange.get(i);
                    long inc = oldRangeCount.get(i);
                    addDatapoint(date, change, inc);
                }
            }

            // Reads the exact store's lists directly; the caller clears that store afterwards.
            TLongArrayList domain = data.mDomain;
            TLongArrayList range = data.mRange;
            TLongArrayList rangeCount = data.mRangeCount;
            for (int i = 0; i < domain.size(); i++) {
                long date = domain.get(i);
                long change = range.get(i);
                long inc = rangeCount.get(i);
                addDatapoint(date, change, inc);
            }

        }

        /**
         * Plots the running total at each bucket's start date. Buckets with zero change are
         * skipped because they would repeat the previous total.
         */
        public void addToDataSeries(XYSeries ds) {
            long change = 0;
            for (int i = 0; i < mRange.size(); i++) {
                long date = mMinRegularDate + i * (mMaxRegularDate - mMinRegularDate) / mRange.size();
                long c = mRange.get(i);
                if (c != 0) {
                    change += c;
                    ds.add(date, change);
                }
            }
        }

        public void addCountToDataSeries(XYSeries ds) {
            for (int i = 0; i < mRange.size(); i++) {
                // Only buckets with a non-zero count are plotted, as raw increments.
                long date = mMinRegularDate + i * (mMaxRegularDate - mMinRegularDate) / mRangeCount.size();
                long c = mRangeCount.get(i);
                if (c != 0) {
                    ds.add(date, c);
                }
            }
        }

        /**
         * Max is written before min, and fromStream reads them in that same order.
         */
        private void toStream(DataOutputStream out) throws IOException {
            writeArray(out, mRange);
            writeArray(out, mRangeCount);
            out.writeLong(mMaxRegularDate);
            out.writeLong(mMinRegularDate);
            out.writeInt(mSize);
        }

        private static RegularData fromStream(DataInputStream in) throws IOException {
            TLongArrayList range = readArray(in);
            TLongArrayList rangeCount = readArray(in);
            long maxRegularDate = in.readLong();
            long minRegularDate = in.readLong();
            int size = in.readInt();
            return new RegularData(range, rangeCount, minRegularDate, maxRegularDate, size);
        }
    }


    private LinecountCollator(int maxHoldSize, IrregularData irregular, RegularData regular){
        this.MAX_HOLD_SIZE = maxHoldSize;
         mIrregular = irregular;
         mRegular = regular;
    }


    /**
     * Defaults: 150 exact dates before a flush, then 300 buckets.
     */
    public LinecountCollator() {
        this(150, 300);
    }


    /**
     * The bucketed store is not built until the exact store first fills.
     */
    public LinecountCollator(int maxIrregularSize, int maxRegularSize) {
        MAX_HOLD_SIZE = maxRegularSize;
        mIrregular = new IrregularData(maxIrregularSize);
    }

    /**
     * Records a span of lines: linecount is added at t0 together with the commit increment, and
     * removed at t1 unless t1 is Long.MAX_VALUE, which leaves the span open. The running totals in
     * the line-count series then give the lines alive at each date.
     */
    public void addDatapoint(long t0, long t1, long linecount, long inc) {
        addDatapoint(t0, linecount, inc);
        if (t1 != Long.MAX_VALUE) {
            addDatapoint(t1, -1 * linecount, 0);
        }
    }

    /**
     * Closes a span that was added open, by subtracting its line count at t1 without counting a
     * commit.
     */
    public void updateEndPoint(long t1, long linecount) {
        addDatapoint(t1, -1 * linecount, 0);
    }

    /**
     * Dates inside the bucket span go straight to the buckets; all other dates go to the exact
     * store, which is flushed first when full. The second check is needed because that flush may
     * have just created or widened the span to cover this date.
     */
    private void addDatapoint(long date, long change, long inc) {
        if (mRegular != null && mRegular.withinDomain(date)) {
            mRegular.addDatapoint(date, change, inc);
            return;
        }
        if (mIrregular.isFull()) {
            flushToRegular();
        }
        if (mRegular != null && mRegular.withinDomain(date)) {
            mRegular.addDatapoint(date, change, inc);
        } else {
            mIrregular.addDatapoint(date, change, inc);
        }
    }

    /**
     * The first flush builds the buckets from the exact store, and later flushes merge into them.
     * The exact store is cleared either way, so no point is counted twice.
     */
    private void flushToRegular() {
        if (mRegular == null) {
            mRegular = new RegularData(MAX_HOLD_SIZE, mIrregular);
            mIrregular.clear();
        } else {
            if (!mIrregular.isEmpty()) {
                mRegular.copyFrom(mIrregular);
                mIrregular.clear();
            }
        }
    }


    /**
     * Without buckets the exact points are plotted directly; otherwise pending exact points are
     * merged first so the series includes them.
     */
    public void addToDataSeries(XYSeries series) {
        if (mRegular == null) {
            mIrregular.addToDataSeries(series);
        } else {
            flushToRegular();
            mRegular.addToDataSeries(series);
        }
    }

    /**
     * Creates a series that sorts by x and allows repeated x values, then fills it the same way
     * addToDataSeries does.
     */
    public XYSeries createLineCountSeries(String name) {
        XYSeries series = new XYSeries(name, true, true);
        if (mRegular == null) {
            mIrregular.addToDataSeries(series);
        } else {
            flushToRegular();
            mRegular.addToDataSeries(series);
        }
        return series;
    }

    /**
     * Plots the commit increments rather than the running line count.
     */
    public XYSeries createCommitVolumeSeries(String name) {
        XYSeries series = new XYSeries(name);
        if (mRegular == null) {
            mIrregular.addCountToDataSeries(series);
        } else {
            flushToRegular();
            mRegular.addCountToDataSeries(series);
        }
        return series;
    }

    /**
     * Latest date seen: the larger of the exact store's last date (0 if it is empty) and the
     * bucket span's upper bound.
     */
    public long getMaxDomain() {
        if (mIrregular != null && mRegular != null) {
            return Math.max(mIrregular.getMaxDate(), mRegular.mMaxRegularDate);
        } else if (mIrregular != null) {
            return mIrregular.getMaxDate();
        } else {
            return mRegular.mMaxRegularDate;
        }
    }

    /**
     * Layout: bucket count, exact-store capacity, a type token char, then that store's data. Once
     * buckets exist, only they are written, after a flush that moves pending exact points into
     * them and empties the exact store.
     */
    public void toStream(DataOutputStream out) throws IOException {
        out.writeInt(MAX_HOLD_SIZE);
        out.writeInt(mIrregular.mSize);
        if (mRegular == null) {
            out.writeChar(IrregularData.TOKEN);
            mIrregular.toStream(out);
        } else {
            flushToRegular();
            out.writeChar(RegularData.TOKEN);
            mRegular.toStream(out);
        }
    }

    /**
     * Mirrors toStream. Any token other than the exact-store token is read as bucket data, and
     * that collator gets a fresh empty exact store of the saved capacity.
     */
    public static LinecountCollator fromStream(DataInputStream in) throws IOException {
        int maxHoldSize = in.readInt();
        int maxIrregularSize = in.readInt();

        int type = in.readChar();
        if (type == IrregularData.TOKEN) {
            IrregularData data = IrregularData.fromStream(in);
            return new LinecountCollator(maxHoldSize, data, null);
        } else {
            RegularData data = RegularData.fromStream(in);
            return new LinecountCollator(maxHoldSize, new IrregularData(maxIrregularSize), data);
        }
    }

    /**
     * Reads an int length followed by that many longs, the format writeArray produces.
     */
    private static TLongArrayList readArray(DataInputStream in) throws IOException {
        int length = in.readInt();
        TLongArrayList array = new TLongArrayList(length);
        for (int i = 0; i < length; i++) {
            long aLong = in.readLong();
            array.add(aLong);
        }

        return array;
    }

    private static void writeArray(DataOutputStream out, TLongArrayList longs) throws IOException {
        out.writeInt(longs.size());
        for (int i = 0; i < longs.size(); i++) {
            long aLong = longs.get(i);
            out.writeLong(aLong);
        }
    }
}
