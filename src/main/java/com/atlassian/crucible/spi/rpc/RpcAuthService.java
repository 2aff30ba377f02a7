package com.atlassian.crucible.spi.rpc;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * RPC interface for authentication services. Use this interface to login and obtain an
 * authentication token which can be used to access the other crucible services.
 *
 */
@WebService(name = "rpcAuthServiceName")
public interface RpcAuthService {

    /**
     * Signs in to the remote server and returns an authentication token to be used with subsequent requests.
     *
     * @param userName the user name
     * @param password password for that user
     * @return the authentication token for use with subsequent calls.
     */
    String login(@WebParam(name = "userName") String userName, @WebParam(name = "password") String password);

    /**
     * Logs out of the remote server.
     *
     * @param token the authentication token currently in use
     */
    void logout(String token);

}
