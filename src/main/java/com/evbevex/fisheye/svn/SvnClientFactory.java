package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.util.Throttle;

import org.apache.commons.pool.PoolableObjectFactory;
import org.tigris.subversion.javahl.SVNClient;

/**
 * SVN thread safe reusable client. This class handles creation of JavaHL's SVNClient for
 * use by other clients.
 */
public class SvnClientFactory implements PoolableObjectFactory {
    private final SvnPasswordSupplier passwordSupplier;
    private final Throttle throttle;
    private final long timeout;
    private String repoDescriptor;

    /**
     * Constructs a new client factory
     *
     * @param repoDescriptor used in error reports to identify the repository. May be null.
     * @param throttle the throttle to be used by the client
     * @param passwordSupplier the password supplier for the client
     * @param timeout timeout in milliseconds for clients retrieved from the factory or 0 for no timeout
     */
    public SvnClientFactory(String repoDescriptor, Throttle throttle, SvnPasswordSupplier passwordSupplier, long timeout) {
        this.repoDescriptor = repoDescriptor;
        this.throttle = throttle;
        this.passwordSupplier = passwordSupplier;
        this.timeout = timeout;
    }

    /**
     * Pool hook; each pooled object is a fresh throttled client.
     */
    public Object makeObject() throws Exception {
        return createClient();
    }

    /**
     * Creates a new thread safe reusable client.
     * @return the newly created client
     * @throws IllegalStateException if there is no client throttle set
     */
    public SvnThrottledClient createClient() {
        // Checked here rather than in the constructor, so a factory without a throttle can exist
        // but can never hand out a client.
        if (throttle == null) {
            throw new IllegalStateException("SVN client factory throttle not set");
        }
        SVNClient client = new SVNClient();
        // Credentials for each new client come from the shared password supplier.
        client.setPrompt(passwordSupplier);
        return new SvnThrottledClient(repoDescriptor, throttle, client, timeout);
    }

    /**
     * Pooled clients need no teardown, activation or passivation, and every one is always counted
     * valid.
     */
    public void destroyObject(Object object) throws Exception {
    }

    public boolean validateObject(Object object) {
        return true;
    }

    public void activateObject(Object object) throws Exception {
    }

    public void passivateObject(Object object) throws Exception {
    }
}
