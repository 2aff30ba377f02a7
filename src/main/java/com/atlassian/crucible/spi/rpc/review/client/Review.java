package com.atlassian.crucible.spi.rpc.review.client;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * The remote review service, read from its WSDL.
 */
@WebServiceClient(name = "Review", targetNamespace = "http://rpc.spi.crucible.atlassian.com/")
public class Review extends Service {
    /**
     * Must name a port of the WSDL's service, or getPort throws WebServiceException.
     */
    public static final QName ReviewPort = new QName("http://rpc.spi.crucible.atlassian.com/", "ReviewPort");

    /**
     * The WSDL at wsdlLocation is read when the service is built.
     */
    public Review(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "ReviewPort")
    public RpcReviewServiceName getReviewPort() {
        return super.getPort(ReviewPort, RpcReviewServiceName.class);
    }
}
