package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._Cu;

import java.util.Map;
import java.util.TreeMap;

/**
 * A node of the bucket tree: the root (id 0, depth -1), a directory or a file. Each node holds the
 * bucket data of everything under it, under the data id stored in its A_DATA_ID attribute, and
 * its children by name. Walks go through the collectors' stacks: a node handles its own depth and
 * queues the next node.
 */
class Dir {
    private final int id;
    private final InfinityDBConnector connector;

    Dir(int id, InfinityDBConnector connector) {
        this.id = id;
        this.connector = connector;
    }

    InfinityDBConnector getConnector() {
        return connector;
    }

    String loadTimeZone() throws DbException {
        return connector.loadTimeZone();
    }

    void commit() throws DbException {
        connector.commitDB();
    }

    /**
     * @return the child of that name, or null if there is none
     */
    Dir loadSubdir(String name) throws DbException {
        // The connector answers a negative id when no child has that name.
        int childId = connector.loadSubdirID(id, name);
        return childId < 0 ? null : new Dir(childId, connector);
    }

    /**
     * A negative id means the node holds no data yet, and callers skip it.
     */
    private int loadDataId() throws DbException {
        return connector.loadDirAttribute(id, CommonSchema.A_DATA_ID, _Cu.alloc());
    }

    /**
     * Adds the parameters' counts to this node, then queues the child on the path (creating it
     * when it does not exist yet).
     */
    void insertData(ParameterSetInsert params, int depth, InsertIterator it) throws DbException {
        // The connector may answer a different data id. The attribute is rewritten only when the
        // id changed, which saves a write otherwise.
        int dataId = loadDataId();
        int newDataId = connector.addToData(dataId, params, CommonSchema.A_DATA);
        if (newDataId != dataId) {
            connector.saveDirAttribute(id, CommonSchema.A_DATA_ID, newDataId);
        }
        // Only a node before the last of the path goes on down. At the last node the insert ends
        // once its data is added.
        if (params.getPosition(depth) == ParameterSet.Position.BeforeLast) {
            Dir child = params.loadSubdir(this, depth);
            if (child != null) {
                it.addRecursion(child, params, depth + 1, false);
            } else {
                // With no child yet, this node is queued again at the same depth with the flag
                // set, so that the child gets created.
                it.addRecursion(this, params, depth, true);
            }
        }
    }

    /**
     * Makes the child of the path below this node and queues the insert into it.
     */
    void insertNewChild(ParameterSetInsert params, int depth, InsertIterator it) throws DbException {
        // Takes the next id and advances the counter by one in one call, so every new child gets a
        // fresh id.
        int childId = connector.getNextIdAndIncrement(CommonSchema.A_NEXT_ID_DIR, 1);
        // The name link is saved before the insert is queued, so later walks find the child by
        // name.
        connector.saveSubdirID(id, params.getPath(depth + 1), childId);
        it.addRecursion(new Dir(childId, connector), params, depth + 1, false);
    }

    /**
     * Walks down to the node of the parameters' path and adds its data to the sum, or with a
     * subdirectory breakdown queues each child under its own name.
     */
    void getBuckets(ParameterSetRetrieve params, int depth, SumCollector sum) throws DbException {
        if (params.getPosition(depth) == ParameterSet.Position.BeforeLast) {
            Dir child = params.loadSubdir(this, depth);
            // A missing child on the path adds nothing, so the sum gets no data from here.
            if (child != null) {
                sum.addRecursion(child, params, depth + 1);
            }
        } else if (params.breakdown == ParameterSetRetrieve.BreakdownOption.SUBDIR) {
            // Copied into a TreeMap so children are queued in name order, whatever order the
            // connector returns.
            for (Map.Entry<String, Integer> subdir : new TreeMap<String, Integer>(connector.loadSubdirIDs(id)).entrySet()) {
                sum.addRecursion(new Dir(subdir.getValue(), connector), params, depth + 1, subdir.getKey());
            }
        } else {
            int dataId = loadDataId();
            if (dataId >= 0) {
                sum.add(connector.getBuckets(dataId, params, CommonSchema.A_DATA));
            }
        }
    }

    /**
     * Adds all of this node's data to the sum under the given key.
     */
    void getBuckets(ParameterSetRetrieve params, int depth, SumCollector sum, String key) throws DbException {
        // Ignores depth and does not descend, since a node's data already covers everything below
        // it.
        int dataId = loadDataId();
        if (dataId >= 0) {
            sum.add(connector.getBuckets(dataId, params, key, CommonSchema.A_DATA));
        }
    }

    void getAvailableExtns(ParameterSet params, int depth, ExtnCollector collector) throws DbException {
        if (params.getPosition(depth) == ParameterSet.Position.BeforeLast) {
            Dir child = params.loadSubdir(this, depth);
            if (child != null) {
                collector.addRecursion(child, params, depth + 1);
            }
        } else {
            int dataId = loadDataId();
            if (dataId >= 0) {
                collector.add(connector.getAvailableExtns(dataId, CommonSchema.A_DATA));
            }
        }
    }

    public String toString() {
        return "Dir " + id;
    }

    String toStringFull() throws DbException {
        StringBuffer sb = new StringBuffer();
        toStringFull("", sb);
        return sb.toString();
    }

    private void toStringFull(String prefix, StringBuffer sb) throws DbException {
        int dataId = loadDataId();
        if (dataId >= 0) {
            // The root prints as "/", and each level appends its name, e.g. "/src/main".
            connector.dataToString(dataId, prefix.length() == 0 ? "/" : prefix, sb, CommonSchema.A_DATA);
        }
        for (Map.Entry<String, Integer> subdir : new TreeMap<String, Integer>(connector.loadSubdirIDs(id)).entrySet()) {
            new Dir(subdir.getValue(), connector).toStringFull(prefix + "/" + subdir.getKey(), sb);
        }
    }
}
