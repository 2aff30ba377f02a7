/*
 * Keeps one static pool of database cursors shared by all callers: alloc borrows a cursor,
 * creating one with _Cu.alloc when none is idle, and free returns it. The factory clears each
 * returned cursor on passivation, so a borrowed cursor never carries old contents. The pool allows
 * 100 active cursors, keeps up to 30 idle and creates more when exhausted instead of blocking.
 */
package com.evbevex.fisheye.infinitydb;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.obfuscate.idbk4ui8v._Cu;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class CuPool {
    private static GenericObjectPool pool = new GenericObjectPool();

    static {
        pool.setMaxActive(100);
        pool.setMaxIdle(30);
        pool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_GROW);
        pool.setFactory(new BasePoolableObjectFactory() {

            public Object makeObject() throws Exception {
                return _Cu.alloc();
            }

            public void passivateObject(Object object) throws Exception {
                _Cu cu = (_Cu)object;
                cu.clear();
            }


        });
    }

    public static _Cu alloc() {
        try {
            return (_Cu) pool.borrowObject();
        } catch (Exception e) {
            // Pool failures are rethrown unchecked, so callers need no exception handling around
            // alloc.
            throw new RuntimeException("Unable to allocate a databse cursor",e);
        }
    }


    public static void free(_Cu cu) {
        try {
            // Null is ignored, so free can be called from a finally block even when alloc was
            // never reached.
            if (cu != null)
                pool.returnObject(cu);
        } catch (Exception e) {
            // A failed return is only logged; the cursor is then not reused.
            Logs.APP_LOG.warn("Unable to deallocate database cursor");
        }
    }
}
