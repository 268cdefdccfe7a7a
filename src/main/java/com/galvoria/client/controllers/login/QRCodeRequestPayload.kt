/*
 * Builds a parcelable login payload of region, token and secret from an Intent. A payload already
 * stored in the extras wins; otherwise the intent's URI is parsed. From the URI, the host must
 * match the login host name ignoring case, and all three query parameters must be present and
 * non-blank. Any failed check yields null, so callers must handle a null result.
 */
package com.galvoria.client.controllers.login

import android.content.Intent
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@android.annotation.SuppressLint("ParcelCreator")
@Parcelize
data class QRCodeRequestPayload(val region: String, val token: String, val secret: String) : Parcelable {

    companion object {
        /**
         * Query parameter names read from the intent's URI.
         */
        const val KEY_TOKEN = "token"
        const val KEY_SECRET = "secret"
        const val KEY_REGION = "region"
        /**
         * Extras key under which a ready-built payload may be passed.
         */
        const val KEY_QR_CODE_PAYLOAD = "qr_code_payload"
        const val HOST_NAME = "login"

        @JvmStatic
        fun fromIntent(intent: Intent): QRCodeRequestPayload? {
            // A payload found here is returned as is, without any of the URI checks below.
            var qrCodePayload: QRCodeRequestPayload? = intent.extras?.let { extras ->
                extras.getParcelable(KEY_QR_CODE_PAYLOAD) as QRCodeRequestPayload?
            }

            if (qrCodePayload == null) {
                intent.data?.let { uri ->
                    qrCodePayload = uri.getQueryParameter(KEY_REGION)?.let { region ->
                        if (region.isNotBlank()) {
                            uri.getQueryParameter(KEY_TOKEN)?.let { token ->
                                if (token.isNotBlank()) {
                                    uri.getQueryParameter(KEY_SECRET)?.let { secret ->
                                        if (secret.isNotBlank()) {
                                            // The host is checked only after all three parameters
                                            // pass. For example, host LOGIN with region=eu,
                                            // token=a and secret=b gives a payload, because the
                                            // comparison ignores case. A host of other gives null.
                                            uri.host?.let { hostName ->
                                                if (hostName.equals(HOST_NAME, true)) {
                                                    return@let QRCodeRequestPayload(region, token, secret)
                                                } else {
                                                    return@let null
                                                }
                                            }
                                        } else {
                                            return@let null
                                        }
                                    }
                                } else {
                                    return@let null
                                }
                            }
                        } else {
                            return@let null
                        }
                    }
                }
            }
            return qrCodePayload
        }
    }
}
