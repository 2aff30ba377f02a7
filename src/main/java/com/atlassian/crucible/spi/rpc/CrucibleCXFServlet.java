/*
 * Extends the CXF servlet so that, once CXF's own initialisation has run, the servlet hands itself
 * to the rpcModuleManager bean to initialise against.
 */
package com.atlassian.crucible.spi.rpc;

import com.atlassian.fisheye.plugin.rpc.RpcModuleManager;
import com.evbevex.fisheye.config.SpringContext;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.cxf.transport.servlet.CXFServlet;

public class CrucibleCXFServlet extends CXFServlet {

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        RpcModuleManager moduleManager = (RpcModuleManager) SpringContext.getComponent("rpcModuleManager");
        moduleManager.init(this);
    }

}
