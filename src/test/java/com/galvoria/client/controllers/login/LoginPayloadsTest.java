/*
 * Robolectric tests that parse login payloads from VIEW intents. The QR-code payload needs region,
 * token and secret plus the login host, and it prefers a payload already placed in the extras. The
 * SSO payload needs the open-id-connect-intent path and otherwise equals EMPTY.
 */
package com.galvoria.client.controllers.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.*;
import android.net.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LoginPayloadsTest {

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void qrCodePayloadIsReadFromALoginUri() {
        QRCodeRequestPayload payload =
                QRCodeRequestPayload.fromIntent(view("app://LOGIN?region=eu&token=t1&secret=s1"));
        assertEquals(new QRCodeRequestPayload("eu", "t1", "s1"), payload);
    }

    @Test
    public void qrCodePayloadNeedsEveryPartAndTheLoginHost() {
        // %20 decodes to a single space, and a blank token counts as missing, so null is returned.
        assertNull(QRCodeRequestPayload.fromIntent(view("app://login?region=eu&token=%20&secret=s1")));
        // All three query values are present, but a host other than login yields null.
        assertNull(QRCodeRequestPayload.fromIntent(view("app://home?region=eu&token=t1&secret=s1")));
    }

    @Test
    public void qrCodePayloadInTheExtrasComesFirst() {
        Intent intent = view("app://login?region=eu&token=t1&secret=s1");
        // A payload in the extras wins over the URI, so region "us" comes back rather than "eu".
        intent.putExtra(QRCodeRequestPayload.KEY_QR_CODE_PAYLOAD, new QRCodeRequestPayload("us", "t2", "s2"));
        assertEquals("us", QRCodeRequestPayload.fromIntent(intent).getRegion());
    }

    @Test
    public void ssoPayloadNeedsTheOpenIdConnectPath() {
        assertEquals("m1", SSORequestPayload.fromIntent(view("app://x/open-id-connect-intent?merchant_uuid=m1")).getMerchantUuid());
        // Any other path yields the shared EMPTY payload, not null.
        assertEquals(SSORequestPayload.Companion.getEMPTY(), SSORequestPayload.fromIntent(view("app://x/other?merchant_uuid=m1")));
    }
}
