/*
 * Defines a user identity by user name and display name. The nested Anonymous class supplies one
 * shared instance, ANON, with fixed values for the guest identity.
 */
package com.evbevex.crucible.model;

public interface Principal {

    String getUserName();

    String getDisplayName();

    class Anonymous implements Principal {
        public static final Anonymous ANON = new Anonymous();

        private static final String NAME = "anonymous";

        // deliberate! use singleton above.
        private Anonymous() {
        }

        public String getUserName() {
            return NAME;
        }

        public String getDisplayName() {
            return "Guest User";
        }
    }
}
