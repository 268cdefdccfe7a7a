// Stand-in for Okta OIDC's OktaIdToken: here only the clock the token's time checks read.
package com.okta.oidc;

public class OktaIdToken {
    public interface Clock {
        long getCurrentTimeMillis();
    }
}
