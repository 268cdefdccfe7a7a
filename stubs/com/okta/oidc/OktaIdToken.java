// Stand-in for Okta OIDC's OktaIdToken (com.okta.android:oidc-androidx, not served): here only the clock
// the token's time checks read.
package com.okta.oidc;

public class OktaIdToken {
    public interface Clock {
        long getCurrentTimeMillis();
    }
}
