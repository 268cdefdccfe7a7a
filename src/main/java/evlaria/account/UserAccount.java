/*
 * A login runs its server call on the network executor. handleLoginResponse then stores the user
 * id and refresh token and caches the user. It then moves to the main thread, where the credential
 * listener gets the tokens before updateUser writes the user into the user's database. Token
 * refresh takes the same store-then-notify steps but stays on the network thread. The volatile
 * cachedUser is shared by all threads, and a non-zero stored user id lets getUserFromCache reload
 * the user from the database when nothing is cached.
 */
package evlaria.account;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import evlaria.SDKExecutors;
import evlaria.connection.CredentialChangeListener;
import evlaria.connection.http.api.AuthenticationApi;
import evlaria.content.ResultCallback;
import evlaria.controllers.env.EnvironmentManager;
import evlaria.driver.model.result.ImageUploadResult;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.models.BringgUser;
import evlaria.models.User;
import evlaria.storage.db.SecuredStorageProvider;
import evlaria.storage.kvs.KeyValueStorage;
import evlaria.util.ext.StringExtensions;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * The driver's account: the logged-in user, the session's refresh credentials, the login
 * responses turned into a session, and the region the account talks to.
 */
public class UserAccount implements UserAccountActions {
    /**
     * Keys in the key-value storage: a non-zero user id marks a stored session, credentials holds
     * the refresh token, and the update timestamp holds the milliseconds of the last updateUser
     * call.
     */
    static final String KEY_USER_ID = "userId";
    static final String KEY_CREDENTIALS = "credentials";
    static final String KEY_LAST_USER_UPDATE = "last_user_update_ts";

    @NonNull
    public final CredentialChangeListener credentialListener;
    @NonNull
    public final KeyValueStorage storage;
    @NonNull
    public final EndpointsFetcher endpointsManager;
    @NonNull
    public final EndPointConfigProvider endpointSettings;
    @NonNull
    public final AuthenticationApi authApi;
    @NonNull
    public final SecuredStorageProvider storageProvider;
    @NonNull
    public final EnvironmentStore environmentStore;
    @NonNull
    public final PostLoginOperations postLoginOperations;
    @NonNull
    public final EnvironmentManager regionProvider;
    @NonNull
    public final SDKExecutors executors;
    /**
     * Written from the network thread and from the main thread; volatile makes each write visible
     * to the next reader on any thread.
     */
    @Nullable
    public volatile User cachedUser;
    /**
     * Fed with postValue, so updates may come from any thread. Observers get them on the main
     * thread and see only the latest when several arrive before delivery.
     */
    @NonNull
    public final MutableLiveData<BringgUser> userLiveData = new MutableLiveData<>();

    public UserAccount(@NonNull CredentialChangeListener credentialListener,
                       @NonNull KeyValueStorage storage,
                       @NonNull EndpointsFetcher endpointsManager,
                       @NonNull EndPointConfigProvider endpointSettings,
                       @NonNull AuthenticationApi authApi,
                       @NonNull SecuredStorageProvider storageProvider,
                       @NonNull EnvironmentStore environmentStore,
                       @NonNull PostLoginOperations postLoginOperations,
                       @NonNull EnvironmentManager regionProvider,
                       @NonNull SDKExecutors executors) {
        this.credentialListener = credentialListener;
        this.storage = storage;
        this.endpointsManager = endpointsManager;
        this.endpointSettings = endpointSettings;
        this.authApi = authApi;
        this.storageProvider = storageProvider;
        this.environmentStore = environmentStore;
        this.postLoginOperations = postLoginOperations;
        this.regionProvider = regionProvider;
        this.executors = executors;
    }

    /** The session's refresh credentials, "" when none are stored. */
    @NonNull
    public String getCredentials() {
        return storage.getString(KEY_CREDENTIALS);
    }

    @Nullable
    public String getAuthenticationToken() {
        User user = getUserFromCache();
        return user == null ? null : user.getAuthenticationToken();
    }

    /** The cached user, read from the user's database when nothing is cached yet. */
    @Nullable
    public User getUserFromCache() {
        User user = cachedUser;
        // A stored user id of 0 counts as no session, so the database is not touched. A null from
        // the database is cached as null and retried on the next call.
        if (user == null && storage.getLong(KEY_USER_ID) != 0) {
            user = storageProvider.getStorage().getUser();
            cachedUser = user;
        }
        return user;
    }

    @NonNull
    public LiveData<BringgUser> getUser() {
        return userLiveData;
    }

    @Nullable
    public Date getLastUpdateDate() {
        long lastUpdate = storage.getLong(KEY_LAST_USER_UPDATE);
        // A 0 timestamp means no update was recorded or onShiftEnded removed it, and it yields
        // null.
        return lastUpdate == 0 ? null : new Date(lastUpdate);
    }

    public void setRegion(@NonNull String region) throws InvalidRegionException {
        // The region is checked before it is applied, so an unknown region leaves the current one
        // unchanged.
        if (!regionProvider.isKnownRegion(region)) {
            throw new InvalidRegionException(region);
        }
        regionProvider.setRegion(region);
    }

    /** Applies the stored region again, so its listeners read the refreshed endpoint. */
    public void updateRegion(@NonNull String region) {
        if (StringExtensions.nonEmpty(region)) {
            regionProvider.setRegion(region);
        }
    }

    public void loginWithEmailAndMerchant(@NonNull String unionKey, @NonNull String epinKey,
                                          @NonNull LoginMerchant merchant, @NonNull LoginCallback callback) {
        // The region is read on the calling thread before the task is queued, so it is the region
        // that was current when the login was asked for.
        String region = regionProvider.getRegion();
        executors.network().execute(() ->
                handleLoginResponse(region, authApi.loginWithMerchant(unionKey, epinKey, null, merchant), callback));
    }

    public void loginWithPhoneAndMerchant(@NonNull String unionKey, @NonNull String epinKey, @NonNull String countryCode,
                                          @NonNull LoginMerchant merchant, @NonNull LoginCallback callback) {
        String region = regionProvider.getRegion();
        // The phone form passes its country code where the email form passes null.
        executors.network().execute(() ->
                handleLoginResponse(region, authApi.loginWithMerchant(unionKey, epinKey, countryCode, merchant), callback));
    }

    /**
     * A successful response becomes the session: the user and its id are stored, the credential
     * listener gets the tokens (it opens the user's database), then the user is saved there.
     */
    public void handleLoginResponse(@NonNull String region, @NonNull LoginResponse response, @NonNull LoginCallback callback) {
        User user = response.user;
        if (!response.isSuccess() || user == null) {
            // A failed response that names no error, and a response with no error but no user, are
            // both reported as SERVER_ERROR.
            LoginError error = response.error != null ? response.error : LoginError.SERVER_ERROR;
            BringgLog.error(LogTag.LOGIN, "login failed, error=" + error);
            callback.onLoginFailed(error);
            return;
        }
        // The server's region wins when it is non-empty; with a null or empty response region, the
        // region captured at the start is used.
        String loginRegion = StringExtensions.nonEmpty(response.region) ? response.region : region;
        // A missing refresh token is stored as an empty string rather than null.
        String refreshToken = response.refreshToken == null ? "" : response.refreshToken;
        // Storage and cache are written on the network thread before the move to the main thread,
        // so getUserFromCache and getCredentials already reflect the login when the main-thread
        // steps run.
        storage.save(KEY_USER_ID, user.getId());
        storage.save(KEY_CREDENTIALS, refreshToken);
        cachedUser = user;
        // The session is opened on the main thread: the credential listener observes LiveData.
        executors.mainThread().execute(() -> {
            // The listener goes first because updateUser writes into the database the listener
            // opens. The callback comes last, so the app hears of success only after the
            // post-login steps have been started.
            credentialListener.onCredentialsUpdated(loginRegion, user, user.getAuthenticationToken(), refreshToken);
            updateUser(user);
            postLoginOperations.run();
            BringgLog.info(LogTag.LOGIN, "login succeeded, user=" + user);
            callback.onLoginSuccess(user);
        });
    }

    /** Keeps a fresh copy of the user: cached, stored and handed to the user's observers. */
    public void updateUser(@Nullable User user) {
        if (user == null) {
            return;
        }
        storage.save(KEY_LAST_USER_UPDATE, System.currentTimeMillis());
        // The user's database must already be open for this write; notifyUserUpdated then
        // refreshes the cache and the observers.
        storageProvider.getStorage().updateUser(user);
        notifyUserUpdated(user);
    }

    public void notifyUserUpdated(@NonNull User user) {
        cachedUser = user;
        userLiveData.postValue(user);
    }

    /** The profile may change during a shift, so the next shift start fetches it again. */
    public void onShiftEnded() {
        storage.remove(KEY_LAST_USER_UPDATE);
    }

    public void refreshTokens(@NonNull String refreshToken, @NonNull String accessToken, @NonNull String idToken,
                              @NonNull ResultCallback<TokensRefreshStage> callback) {
        // Every step here, including the credential listener call, runs on the network thread. The
        // listener is given the current region, not a region from the response.
        executors.network().execute(() -> {
            LoginResponse response = authApi.refreshTokens(refreshToken, accessToken, idToken);
            User user = response.user;
            // On failure the stored refresh token and the cached user are left as they were, and
            // only FAILED is reported.
            if (!response.isSuccess() || user == null) {
                BringgLog.error(LogTag.LOGIN, "tokens refresh failed, error=" + response.error);
                callback.onResult(TokensRefreshStage.FAILED);
                return;
            }
            String newRefreshToken = response.refreshToken == null ? "" : response.refreshToken;
            storage.save(KEY_CREDENTIALS, newRefreshToken);
            cachedUser = user;
            credentialListener.onCredentialsUpdated(regionProvider.getRegion(), user, user.getAuthenticationToken(), newRefreshToken);
            updateUser(user);
            callback.onResult(TokensRefreshStage.REFRESHED);
        });
    }

    @NonNull
    @Override
    public LiveData<ImageUploadResult> addProfileImage(@NonNull Bitmap bitmap) {
        MutableLiveData<ImageUploadResult> result = new MutableLiveData<>();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The bitmap is compressed at quality 90 on the calling thread, so the network task reads
        // only the byte buffer.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        User user = getUserFromCache();
        executors.network().execute(() -> {
            // With no cached user nothing is uploaded; that case and a null URL both give Failure.
            String imageUrl = user == null ? null : authApi.uploadProfileImage(user.getId(), jpeg.toByteArray());
            BringgLog.info(LogTag.LOGIN, "profile image upload, url=" + imageUrl);
            result.postValue(imageUrl == null ? new ImageUploadResult.Failure() : new ImageUploadResult.Success(imageUrl));
        });
        return result;
    }

    public static class InvalidRegionException extends Exception {
        public InvalidRegionException(@NonNull String region) {
            super("invalid region: " + region);
        }
    }
}
