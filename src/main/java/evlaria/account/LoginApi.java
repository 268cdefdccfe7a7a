/*
 * Declares the six login forms. Each returns nothing and reports its outcome once through the
 * LoginCallback it is given.
 */
package evlaria.account;

import androidx.annotation.NonNull;

/** The login forms of the SDK. */
public interface LoginApi {
    void loginWithPhone(@NonNull String phone, @NonNull String verificationCode, @NonNull LoginCallback callback);

    void loginWithEmail(@NonNull String email, @NonNull String password, @NonNull LoginCallback callback);

    /**
     * Unlike the email and phone forms, the QR and OIDC forms take the region as an argument.
     */
    void loginWithQRCode(@NonNull String region, @NonNull String token, @NonNull String mmCode, @NonNull LoginCallback callback);

    void loginWithEmailAndMerchant(@NonNull String unionKey, @NonNull String epinKey, @NonNull LoginMerchant merchant, @NonNull LoginCallback callback);

    void loginWithPhoneAndMerchant(@NonNull String unionKey, @NonNull String epinKey, @NonNull LoginMerchant merchant, @NonNull LoginCallback callback);

    void loginWithOIDCToken(@NonNull String region, @NonNull String oidcToken, @NonNull LoginCallback callback);

}
