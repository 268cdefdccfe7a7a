/*
 * Coordinates sign-in, sign-out and stored credentials on top of a UserAccount, which holds the
 * storage, executors, APIs and cached user that this class reads and writes. Each login entry
 * point first tells the credential listener that credentials are cleared and then validates its
 * key input. On bad input it reports a LoginError straight to the callback; otherwise it hands
 * off. Email and phone flows wrap their task in an EndpointsRefreshCallback, QR and OIDC flows set
 * the region first, and merchant flows delegate to the account. Biometric methods keep the email,
 * an AES-encrypted password and its IV in account storage under fixed keys.
 */
package evlaria.account;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.LiveData;

import accounttasks.AccountRequestTask;
import accounttasks.EmailLoginTask;
import accounttasks.LogoutTask;
import accounttasks.PhoneLoginTask;

import evlaria.LoginActions;
import evlaria.connection.CredentialChangeListener;
import evlaria.connection.http.api.AuthenticationApi;
import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.models.BringgUser;
import evlaria.models.User;
import evlaria.providers.DeviceCountryProvider;
import evlaria.util.CipherUtils;
import evlaria.util.ext.StringExtensions;

import endpoints.EndpointsRefreshCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import oidc.OidcLoginTask;

import org.jetbrains.annotations.NotNull;

import qrlogin.QrCodeLoginCallback;

import usersync.FetchUserTask;

public class LoginSupervisor implements UserCredentials, LoginActions, LoginStateProvider {
    @NonNull public final UserAccount account;
    @NonNull public final DeviceCountryProvider countryProvider;
    /**
     * This listener is told at the start of every login attempt that credentials are cleared.
     * restoreUserCredentials gives it the region, user, token and credentials.
     */
    @NonNull public final CredentialChangeListener credentialListener;

    public LoginSupervisor(
            @NonNull UserAccount account,
            @NonNull DeviceCountryProvider countryProvider,
            @NonNull CredentialChangeListener credentialListener) {
        this.account = account;
        this.credentialListener = credentialListener;
        this.countryProvider = countryProvider;
    }

    public void logout(@NonNull AuthenticationApi authenticationApi) {
        BringgLog.info(LogTag.LOGIN, "user account log out");
        // The LogoutTask runs on the disk executor, so this returns before logout work happens.
        // The API is passed in rather than taken from the account.
        this.account.executors.disk().execute(new LogoutTask(this.account, authenticationApi));
    }

    public void onShiftEnded() {
        this.account.onShiftEnded();
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means a non-empty token. TextUtils.isEmpty treats null as empty, so a missing
        // token counts as logged out.
        return !TextUtils.isEmpty(getAuthenticationToken());
    }

    @Override
    @Nullable
    public String getCredentials() {
        return this.account.getCredentials();
    }

    @Nullable
    @Override
    public String getAuthenticationToken() {
        return this.account.getAuthenticationToken();
    }

    @Override
    public long getUserId() {
        User user = this.account.cachedUser;
        // Prefers the in-memory user. When none is cached it falls back to the long stored under
        // "userId", which clearUserId removes.
        return user != null ? user.getId() : this.account.storage.getLong("userId");
    }

    @Nullable
    public User getUserFromCache() {
        return this.account.getUserFromCache();
    }

    @Override
    public void loginWithPhone(@NonNull String phone, @NonNull String verificationCode, @NonNull LoginCallback callback) {
        // Credentials are cleared before validation, so even a rejected empty phone wipes the
        // previous ones.
        this.credentialListener.onCredentialsCleared();
        String countryCode = this.countryProvider.getCountryCode(phone);
        if (StringExtensions.isNullOrEmpty(phone)) {
            callback.onLoginFailed(LoginError.INVALID_CREDENTIALS);
        } else {
            PhoneLoginTask loginTask = new PhoneLoginTask(account, phone, verificationCode, countryCode, callback);
            // The task is not run here. It is wrapped in the callback passed to refreshEndpoints,
            // so the login is driven by the endpoint refresh.
            EndpointsRefreshCallback refreshCallback = new EndpointsRefreshCallback(account, loginTask);
            account.endpointsManager.refreshEndpoints(refreshCallback);
        }
    }

    @Override
    public void loginWithEmail(@NonNull String email, @NonNull String password, @NonNull LoginCallback callback) {
        this.credentialListener.onCredentialsCleared();
        if (StringExtensions.isNullOrEmpty(email)) {
            callback.onLoginFailed(LoginError.INVALID_CREDENTIALS);
        } else {
            EmailLoginTask loginTask = new EmailLoginTask(account, email, password, callback);
            EndpointsRefreshCallback refreshCallback = new EndpointsRefreshCallback(account, loginTask);
            // Same hand-off as the phone flow: the email task rides on the endpoint refresh
            // callback.
            account.endpointsManager.refreshEndpoints(refreshCallback);
        }
    }

    @Override
    public void loginWithQRCode(@NonNull String region, @NonNull String token, @NonNull String mmCode, @NonNull LoginCallback callback) {
        this.credentialListener.onCredentialsCleared();
        if (StringExtensions.isNullOrEmpty(region)) {
            callback.onLoginFailed(LoginError.INVALID_REGION);
        } else {
            try {
                // setRegion doubles as validation. An unknown region throws
                // InvalidRegionException, which is reported as INVALID_REGION, and no token
                // request is sent.
                account.setRegion(region);
            } catch (UserAccount.InvalidRegionException e) {
                callback.onLoginFailed(LoginError.INVALID_REGION);
                return;
            }
            // The QR token and code go straight to the auth API with no endpoint refresh.
            // QrCodeLoginCallback receives the region and the caller's callback.
            account.authApi.loginWithTokenAndSecret(token, mmCode, new QrCodeLoginCallback(account, region, callback));
        }
    }

    @Override
    public void loginWithEmailAndMerchant(@NonNull String unionKey, @NonNull String epinKey, @NonNull LoginMerchant merchant, @NonNull LoginCallback callback) {
        this.credentialListener.onCredentialsCleared();
        if (StringExtensions.isNullOrEmpty(unionKey)) {
            callback.onLoginFailed(LoginError.INVALID_CREDENTIALS);
        } else {
            // After the empty check, the merchant login is left wholly to the account.
            this.account.loginWithEmailAndMerchant(unionKey, epinKey, merchant, callback);
        }
    }

    @Override
    public void loginWithPhoneAndMerchant(@NonNull String unionKey, @NonNull String epinKey, @NonNull LoginMerchant merchant, @NonNull LoginCallback callback) {
        this.credentialListener.onCredentialsCleared();
        // For the phone variant, the country code is derived from unionKey, the same way
        // loginWithPhone derives it from the phone.
        String countryCode = this.countryProvider.getCountryCode(unionKey);
        if (StringExtensions.isNullOrEmpty(unionKey)) {
            callback.onLoginFailed(LoginError.INVALID_CREDENTIALS);
        } else {
            this.account.loginWithPhoneAndMerchant(unionKey, epinKey, countryCode, merchant, callback);
        }
    }

    @Override
    public void loginWithOIDCToken(@NotNull String region, @NotNull String oidcToken, @NotNull LoginCallback callback) {
        this.credentialListener.onCredentialsCleared();
        // When the current region is "local", the passed region is not applied. Otherwise a bad
        // region ends the flow with INVALID_REGION before any network work.
        if (!"local".equals(account.regionProvider.getRegion())) {
            try {
                account.setRegion(region);
            } catch (UserAccount.InvalidRegionException e) {
                BringgLog.error("loginWithOIDCToken: error setting region", e.getMessage());
                callback.onLoginFailed(LoginError.INVALID_REGION);
                return;
            }
        }
        // The OIDC task goes straight to the network executor without an endpoint refresh. It
        // still receives the passed region.
        account.executors.network().execute(new OidcLoginTask(account, oidcToken, region, callback));
    }

    @Override
    public void requestConfirmation(@NonNull String phone, @NonNull ResultCallback<PhoneVerificationCodeRequest> result) {
        // This path clears no credentials. An empty phone produces a result carrying
        // INVALID_PHONE_NUMBER rather than a failure callback.
        if (StringExtensions.isNullOrEmpty(phone)) {
            BringgLog.error(LogTag.LOGIN, "requestPhoneVerificationCode called with invalid phone=" + phone);
            result.onResult(new PhoneVerificationCodeRequest(PhoneVerificationCodeRequest.Error.INVALID_PHONE_NUMBER));
        } else {
            // The last argument picks the request kind: 1 here for a phone verification code, 0 in
            // forgotPassword for a reset email.
            AccountRequestTask requestTask = new AccountRequestTask(account, phone, result, 1);
            EndpointsRefreshCallback refreshCallback = new EndpointsRefreshCallback(account, requestTask);
            account.endpointsManager.refreshEndpoints(refreshCallback);
        }
    }

    @Override
    public void forgotPassword(@NonNull String email, @NonNull ResultCallback<ResetPasswordRequestCallback> result) {
        // An empty email is answered with a result carrying INVALID_EMAIL, and no endpoint refresh
        // starts.
        if (StringExtensions.isNullOrEmpty(email)) {
            BringgLog.error(LogTag.LOGIN, "requestRestPassword called with invalid email=" + email);
            result.onResult(new ResetPasswordRequestCallback(ResetPasswordRequestCallback.Error.INVALID_EMAIL));
        } else {
            AccountRequestTask requestTask = new AccountRequestTask(account, email, result, 0);
            EndpointsRefreshCallback refreshCallback = new EndpointsRefreshCallback(account, requestTask);
            account.endpointsManager.refreshEndpoints(refreshCallback);
        }
    }

    @Override
    public boolean hasSmartLoginCredentials() {
        // Smart login counts as available once an email is stored under "email_key", the key that
        // encryptAndStorePassword writes.
        return !this.account.storage.getString("email_key").isEmpty();
    }

    public void clearUserId() {
        // Clears all three places a user id is read from: the cached user, the LiveData (postValue
        // delivers the null on the main thread later), and the stored "userId" fallback used by
        // getUserId.
        account.cachedUser = null;
        account.userLiveData.postValue(null);
        account.storage.remove("userId");
    }

    // Biometric flows -----

    /*
        Saves the email and the encrypted password to device storage.
        The password is encrypted with a secret key that is only usable after device authentication
    */
    @Override
    @RequiresApi(android.os.Build.VERSION_CODES.M)
    public boolean encryptAndStorePassword(@NonNull String email, @NonNull String keyName, @NonNull String password,
                                              @NonNull KeyStoreUtils.OnUserNotAuthenticatedCallback userNotAuthenticatedCallback)
            throws BadPaddingException, UnsupportedEncodingException, IllegalBlockSizeException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        // The email is saved as plain text. Only the password goes through the cipher.
        account.storage.save("email_key", email);
        SecretKey key;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // The key lives in the Android keystore under keyName and allows AES/CBC with PKCS7
            // padding. It can only be used within 10 seconds of the user authenticating on the
            // device; outside that window the cipher call throws UserNotAuthenticatedException.
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("CBC")
                    .setUserAuthenticationRequired(true).setUserAuthenticationValidityDurationSeconds(10)
                    .setEncryptionPaddings("PKCS7Padding").build());
            key = keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            Log.e("KeyStoreUtils", "Failed to create a symmetric key");
            key = null;
        }
        CipherUtils.EncryptionResult result;
        try {
            // CipherUtils returns both the ciphertext and the IV it used. CBC decryption needs
            // that same IV, so both are stored.
            result = CipherUtils.encrypt(key, password, "UTF-8", "AES/CBC/PKCS7Padding");
        } catch (UserNotAuthenticatedException e) {
            // On an authentication failure the callback is told and false is returned, and no
            // password or IV is written.
            if (userNotAuthenticatedCallback != null) {
                userNotAuthenticatedCallback.onUserAuthenticationFailed();
            }
            return false;
        }
        // Both byte arrays are stored as Base64 with Base64.DEFAULT, and
        // getCredentialsWithFingerprint decodes them with the same flag.
        String encryptedPassword = Base64.encodeToString(result.encryptedData, Base64.DEFAULT);
        account.storage.save("param_pd_key", encryptedPassword);
        account.storage.save("pd_eiv_key", Base64.encodeToString(result.encryptionIv, Base64.DEFAULT));
        return !TextUtils.isEmpty(encryptedPassword);
    }

    /*
        Retrieves the email and the encrypted password from device storage and decrypts the password using a secret key,
        the secret key will only be accessible after device authentication
    */
    @Override
    @RequiresApi(android.os.Build.VERSION_CODES.M)
    @NonNull
    public Pair<String, String> getCredentialsWithFingerprint(@NonNull String alias,
                                                                   @NonNull KeyStoreUtils.OnUserNotAuthenticatedCallback userNotAuthenticatedCallback)
            throws IOException, CertificateException, NoSuchAlgorithmException, UnrecoverableKeyException,
            InvalidKeyException, InvalidAlgorithmParameterException, NoSuchPaddingException, KeyStoreException,
            IllegalBlockSizeException, BadPaddingException, DataNotEncryptedException {
        String email = account.storage.getString("email_key");
        String encryptedPassword = account.storage.getString("param_pd_key");
        String encodedIv = account.storage.getString("pd_eiv_key");
        // Either value missing means no password was encrypted, so the method throws
        // DataNotEncryptedException before touching the keystore.
        if (TextUtils.isEmpty(encryptedPassword) || TextUtils.isEmpty(encodedIv)) {
            throw new DataNotEncryptedException();
        }
        byte[] iv = Base64.decode(encodedIv, Base64.DEFAULT);
        byte[] encryptedData = Base64.decode(encryptedPassword, Base64.DEFAULT);
        // alias must be the keyName given to encryptAndStorePassword, or the stored ciphertext
        // will not decrypt with this key.
        SecretKey secretKey = CipherUtils.getSecretKey(alias, "AndroidKeyStore");
        byte[] decryptedData;
        try {
            decryptedData = CipherUtils.decrypt(secretKey, encryptedData, iv, "AES/CBC/PKCS7Padding");
        } catch (UserNotAuthenticatedException e) {
            if (userNotAuthenticatedCallback != null) {
                userNotAuthenticatedCallback.onUserAuthenticationFailed();
            }
            // When the key's authentication window has lapsed, the email is still returned, paired
            // with a null password, after the callback is told.
            return Pair.create(email, null);
        }
        // The bytes are decoded as UTF-8, the charset used when encrypting.
        return Pair.create(email, new String(decryptedData, "UTF-8"));
    }

    public void syncUserAccount() {
        Date lastUpdate = account.getLastUpdateDate();
        // The cached user is reused only while its last update is under six hours old. With the
        // last update five hours ago nothing is fetched. At seven hours, or with no cached user or
        // no date, a FetchUserTask runs on the network executor.
        if (account.cachedUser != null && lastUpdate != null && System.currentTimeMillis() - lastUpdate.getTime() < TimeUnit.HOURS.toMillis(6L)) {
            BringgLog.info(LogTag.LOGIN, "returning cached user, lastUpdate=" + lastUpdate);
        } else {
            BringgLog.info(LogTag.LOGIN, "fetching user, lastUpdate=" + lastUpdate);
            account.executors.network().execute(new FetchUserTask(account));
        }
    }

    @NonNull
    public LiveData<BringgUser> getUser() {
        return this.account.getUser();
    }

    public void restoreUserCredentials(@NonNull String region) {
        User user = getUserFromCache();
        // The token comes from the cached user and is null when none is cached. The current
        // credentials are passed along with the region.
        String token = (user == null ? null : user.getAuthenticationToken());
        this.credentialListener.onCredentialsUpdated(region, user, token, getCredentials());
    }

    @Override
    public void refreshTokens(@NotNull String refreshToken, @NotNull String accessToken, @NotNull String idToken, @NotNull ResultCallback<TokensRefreshStage> callback) {
        this.account.refreshTokens(refreshToken, accessToken, idToken, callback);
    }


}
