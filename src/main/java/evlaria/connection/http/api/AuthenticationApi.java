package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.account.LoginMerchant;
import evlaria.account.LoginResponse;
import evlaria.account.LoginResultCallback;
import evlaria.models.User;

/**
 * The account calls to the server. The blocking ones run on a worker thread; a failed call is
 * answered with the error, never with an exception.
 */
public interface AuthenticationApi {
    @NonNull
    LoginResponse loginWithPhone(@NonNull String phone, @NonNull String verificationCode, @NonNull String countryCode);

    @NonNull
    LoginResponse loginWithEmail(@NonNull String email, @NonNull String password);

    /** An email login with the device's push token. */
    @NonNull
    LoginResponse loginWithEmail(@NonNull String email, @NonNull String password, @Nullable String pushToken);

    /** A phone and PIN login of a given app, with the device's push token. */
    @NonNull
    LoginResponse loginWithPhone(@NonNull String phone, @NonNull String pin, @Nullable String pushToken, @NonNull String appId);

    /** countryCode is null for a merchant login by email. */
    @NonNull
    LoginResponse loginWithMerchant(@NonNull String unionKey, @NonNull String epinKey, @Nullable String countryCode,
                                    @NonNull LoginMerchant merchant);

    @NonNull
    LoginResponse loginWithOidcToken(@NonNull String oidcToken, @NonNull String region);

    void loginWithTokenAndSecret(@NonNull String token, @NonNull String secret, @NonNull LoginResultCallback callback);

    /** True when the server sent the code. */
    boolean requestVerificationCode(@NonNull String phone);

    /** True when the server sent the reset email. */
    boolean requestPasswordReset(@NonNull String email);

    @NonNull
    LoginResponse refreshTokens(@NonNull String refreshToken, @NonNull String accessToken, @NonNull String idToken);

    @Nullable
    User getUser();

    void logout();

    /** Uploads the user's profile picture (JPEG); its url, or null when the upload failed. */
    @Nullable
    String uploadProfileImage(long userId, @NonNull byte[] jpegImage);
}
