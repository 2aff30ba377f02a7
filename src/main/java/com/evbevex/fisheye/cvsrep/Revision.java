package com.evbevex.fisheye.cvsrep;

public class Revision implements Comparable<Revision> {

    private final int mNums[];
    private final String mString;

    public Revision(String aNum) {
        mString = aNum;
        // Any part that is not a number, including an empty string, makes parseInt throw
        // NumberFormatException.
        String strs[] = aNum.split("\\.");
        mNums = new int[strs.length];
        for (int i = 0; i < mNums.length; ++i) {
            mNums[i] = Integer.parseInt(strs[i]);
        }
    }

    private Revision(int[] nums) {
        mNums = nums;
        StringBuffer str = new StringBuffer();
        String sep = "";
        for (int num : mNums) {
            str.append(sep).append(num);
            sep = ".";
        }
        mString = str.toString();
    }

    public Revision getMagicBranch() {
        if (mNums.length <= 1) return this;
        int[] nums = new int[mNums.length + 1];
        System.arraycopy(mNums, 0, nums, 0, mNums.length);
        nums[mNums.length] = nums[mNums.length - 1];
        nums[mNums.length -1] = 0;
        return new Revision(nums);
    }

    Revision trimLast() {
        if (mNums.length <= 1) return this;
        int[] nums = new int[mNums.length - 1];
        System.arraycopy(mNums, 0, nums, 0, mNums.length-1);
        return new Revision (nums);
    }

    Revision getBranchPointRevision2() {
        if (mNums.length == 0) return this;
        if (mNums.length <= 2) return new Revision(Integer.toString(mNums[0]));
        boolean odd = mNums.length % 2 == 1;
        long trim = odd ? 1 : 2;

        StringBuffer str = new StringBuffer();
        String sep = "";
        for (int i = 0; i < mNums.length - trim; ++i) {
            int num = mNums[i];
            str.append(sep).append(num);
            sep = ".";
        }
        return new Revision(str.toString());
    }

    public boolean isBranchNumber() {
        return isNormalBranchNumber() || isMagicBranchNumber();
    }

    public boolean isNormalBranchNumber() {
        // An odd component count, e.g. "1.2.4"; a single component such as "1" also qualifies.
        return mNums.length % 2 == 1;
    }

    public boolean isMagicBranchNumber() {
        return mNums.length % 2 == 0 && mNums[mNums.length-2] == 0;
    }

    public String toString() {
        return mString;
    }

    public int hashCode() {
        return mString.hashCode();
    }

    /**
     * Because equality compares strings, "1.02" and "1.2" are unequal even though compareTo
     * returns 0 for them.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Revision) {
            Revision o = (Revision)obj;
            return mString.equals(o.mString);
        } else {
            return false;
        }
    }

    public int getNumCount() {
        return mNums.length;
    }

    public int compareTo(Revision r) {
        final int la = mNums.length;
        final int lb = r.mNums.length;
        final int minLen = Math.min(lb, la);
        for (int i = 0; i < minLen; ++i) {
            final int a = mNums[i];
            final int b = r.mNums[i];
            if (a < b) {
                return -1;
            } else if (a > b) {
                return 1;
            }
        }
        if (la < lb) {
            return -1;
        } else if (la > lb) {
            return 1;
        } else {
            return 0;
        }
    }

    public int commonPrefixCount(Revision aRevision) {
        int[] otherNums = aRevision.mNums;
        int count = 0;
        int minLen = Math.min(mNums.length, otherNums.length);
        for (; count < minLen ; ++count) {
            if (mNums[count] != otherNums[count]) {
                return count;
            }
        }
        return count;
    }

}
