/*
 * Wraps RPC service calls so that each one runs under an effective principal set on the shared
 * TxTemplate. For any method whose name is not exempt, the first argument must be a String token.
 * The user comes from that token, then from the current request, then from the anonymous principal
 * if configuration allows it; otherwise the call fails. The principal is cleared in a finally
 * block after the call returns or throws.
 */
package com.atlassian.crucible.spi.rpc;

import com.atlassian.crucible.spi.TxTemplate;
import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("rpcSecurityInterceptor")
public class RpcSecurityInterceptor implements MethodInterceptor {

    @Autowired
    private RpcAuthHelper authHelper;

    @Autowired
    private TxTemplate txTemplate;

    /**
     * Matching is by method name only, so every overload of getContext or setContext on any
     * intercepted target skips authentication.
     */
    private static Set unsecuredMethods = new HashSet(Arrays.asList("getContext", "setContext"));

    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        try {
            if (!unsecuredMethods.contains(methodInvocation.getMethod().getName())) {
                // A secured method with no arguments, or with a non-String first argument, fails
                // here instead of running without a principal.
                if (methodInvocation.getArguments().length >= 1 && methodInvocation.getArguments()[0] instanceof String) {
                    String token = (String) methodInvocation.getArguments()[0];
                    Principal user = authHelper.checkToken(token);
                    // The request is consulted only when the token yields no user.
                    if (user == null) {
                        user = authHelper.authenticateFromRequest();
                    }
                    if (user == null) {
                        RootConfig root = AppConfig.getsConfig();
                        // Both flags must be true; if either is false, a call with no resolvable
                        // user throws SecurityException.
                        if (root.getConfig().getSecurity().getAllowAnon() && root.getConfig().getSecurity().getAllowCruAnon()) {
                            user = Principal.Anonymous.ANON;
                        } else {
                            throw new SecurityException("Anonymous access is not allowed.");
                        }
                    }
                    txTemplate.setEffectivePrincipal(user);
                } else {
                    throw new IllegalArgumentException("The method " + methodInvocation.getThis().getClass().getName() + "." + methodInvocation.getMethod().getName() + " does not have a String as its first parameter.");
                }
            }
            return methodInvocation.proceed();
        } finally {
            // Also runs for exempt methods and when proceed throws, so no principal stays set
            // after an intercepted call.
            txTemplate.setEffectivePrincipal(null);
        }
    }
}
