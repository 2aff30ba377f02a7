/*
 * SOAP endpoint named Auth for RpcAuthService that hands login and logout to RpcAuthHelper.
 */
package com.atlassian.crucible.spi.rpc;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.springframework.beans.factory.annotation.Autowired;

@SOAPBinding(style = SOAPBinding.Style.RPC, use = SOAPBinding.Use.LITERAL)
@WebService(
        name = "Auth",
        serviceName = "Auth",
        endpointInterface = "com.atlassian.crucible.spi.rpc.RpcAuthService")
public class RpcAuthServiceImpl implements RpcAuthService {

    @Autowired
    private RpcAuthHelper authHelper;

    public String login(@WebParam(name = "userName") String userName, @WebParam (name = "password") String password) {
        // "/service/" is passed as the URL prefix from which RpcAuthHelper builds the login cookie
        // it encodes into the token.
        return authHelper.login(userName, password, "/service/");
    }

    public void logout(String token) {
        authHelper.logout(token);
    }
}
