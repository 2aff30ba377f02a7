/*
 * Builds evaluation FishEye licenses for tests, with every date given relative to a
 * caller-supplied "now". The issue date is now minus issuedAgo, and the expiry, termination and
 * maintenance intervals are each added to that issue date. make passes an empty property set to
 * makeWithProps. makeWithProps fills a fixed set of license properties, overlays the caller's
 * properties, and passes the result to the FishEye license factory.
 */
package com.evbevex.fisheye.license.util;

import com.atlassian.extras.api.Product;
import com.atlassian.extras.api.ProductLicense;
import com.atlassian.extras.common.DateEditor;
import com.atlassian.extras.common.util.ProductLicenseProperties;
import com.atlassian.extras.core.crucible.CrucibleProductLicenseFactory;
import com.atlassian.extras.core.fisheye.FisheyeProductLicenseFactory;
import com.evbevex.fisheye.util.Interval;

import java.util.Date;
import java.util.Properties;

public class LicenseTestUtils {
  private static FisheyeProductLicenseFactory feLicenseFactory = new FisheyeProductLicenseFactory();
  private static CrucibleProductLicenseFactory cruLicenseFactory = new CrucibleProductLicenseFactory();

  public static ProductLicense make(long now, String issuedAgo, String exp, String term, String maintPeriod) throws Exception {
    return makeWithProps(now, issuedAgo, exp, term, maintPeriod, new Properties());
  }

  public static ProductLicense makeWithProps(long now, String issuedAgo, String exp, String term, String maintPeriod, Properties additionalProps) throws Exception {
    // Every other date is offset from issued, not from now. For example, if issuedAgo is 10 days
    // and exp is 30 days, the license expires 20 days after now.
    long issued = now - toMillis(issuedAgo);
    // A null interval is stored as 0, and the checks below treat 0 as "property absent".
    long expiration = (exp == null) ? 0 : issued + toMillis(exp);
    long termination = (term == null) ? 0 : issued + toMillis(term);
    long maintExp = (maintPeriod == null) ? 0 : issued + toMillis(maintPeriod);

    Properties props = new Properties();
    props.put("licenseVersion", "1");
    props.put("Evaluation", "true");
    props.put("Subscription", "false");
    props.put("ServerID", "ABCD-EFGH");
    props.put("Organisation", "Test Inc");
    props.put("ContactEMail", "test@example.com");
    props.put("ContactName", "Mr Test Tester");
    props.put("CreationDate", DateEditor.getString(new Date(issued)));
    if (expiration != 0) {
      props.put("LicenseExpiryDate", DateEditor.getString(new Date(expiration)));
      // A grace period is written only when there is also an expiry date, because it is measured
      // from that date.
      if (termination != 0) {
        // grace period in days
        props.put("GracePeriod", Long.toString((termination - expiration)/ 86400000L));
      }
    }
    if (maintExp != 0) {
      props.put("MaintenanceExpiryDate", DateEditor.getString(new Date(maintExp)));
    }
    props.put("SEN", "Car 54");
    props.put("NumberOfUsers", "-1");
    props.put("LicenseTypeName", "COMMERCIAL");

    // Applied last, so any key in additionalProps overrides the default set above.
    props.putAll(additionalProps);
    return feLicenseFactory.getLicense(com.atlassian.extras.api.Product.FISHEYE, new ProductLicenseProperties(com.atlassian.extras.api.Product.FISHEYE, props));
  }

  private static long toMillis(String ago) {
    return new Interval(ago).getValueInMillis();
  }
}
