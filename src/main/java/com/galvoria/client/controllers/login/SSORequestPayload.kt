/*
 * Extracts a merchant UUID for single sign-on from an Intent. It first reads the merchant_uuid
 * extra, then falls back to a URI whose path is /open-id-connect-intent, ignoring case. It returns
 * EMPTY rather than null, so callers test isNotEmpty.
 */
package com.galvoria.client.controllers.login

import android.content.Intent

data class SSORequestPayload(val merchantUuid: String) {

    companion object {
        val EMPTY: SSORequestPayload = SSORequestPayload("")

        @JvmStatic
        fun fromIntent(intent: Intent): SSORequestPayload {
            var ssoRequestPayload: SSORequestPayload? = null
            // An extra string, even an empty one, is used without any path check.
            intent.extras?.let { extras ->
                extras.getString("merchant_uuid")?.let { merchantUuid ->
                    ssoRequestPayload = SSORequestPayload(merchantUuid)
                }
            }

            if (ssoRequestPayload == null) {
                ssoRequestPayload = intent.data?.let { uri ->
                    uri.getQueryParameter("merchant_uuid")?.let { merchantUuid ->
                        uri.path?.let { path ->
                            if (path.equals("/open-id-connect-intent", true)) {
                                return@let SSORequestPayload(merchantUuid)
                            } else {
                                return@let null
                            }
                        }
                    }
                }
            }
            return ssoRequestPayload ?: EMPTY
        }

    }

    /**
     * A merchant_uuid that is an empty string equals EMPTY, so it reads as empty here.
     */
    val isNotEmpty: Boolean
        get() {
            return !equals(EMPTY)
        }

}
