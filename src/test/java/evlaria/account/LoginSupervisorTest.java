/*
 * Robolectric tests of LoginSupervisor wired to a real UserAccount, key-value store and database
 * over ApiFixture's server. Every executor runs its tasks inline, so each login call has finished
 * by the time it returns. The credential listener logs each update or clear as a string and opens
 * the database for the logged-in user. The login callback logs user ids or errors, and tests
 * compare both lists with the expected sequence. Before each test, one account (user 42) is
 * registered on the server with phone, email, merchant, QR and OIDC logins.
 */
package evlaria.account;

import static org.junit.Assert.*;

import android.content.*;

import evlaria.*;
import evlaria.connection.*;
import evlaria.connection.http.api.*;
import evlaria.controllers.env.*;
import evlaria.models.*;
import evlaria.storage.content.*;
import evlaria.storage.kvs.*;
import evlaria.util.*;

import io.michaelrocks.libphonenumber.android.*;

import evlaria.configuration.*;
import evlaria.configuration.resources.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;
import java.util.concurrent.*;
import android.graphics.*;
import android.os.*;
import androidx.lifecycle.*;
import evlaria.driver.model.result.*;

@RunWith(RobolectricTestRunner.class)
public class LoginSupervisorTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Runs tasks on the calling thread, so the results and credentials lists are filled before the
     * next statement runs.
     */
    final Executor direct = Runnable::run;
    final SDKExecutors executors = new SDKExecutors(direct, direct, direct, direct);
    final BringgKeyValueStorage kvs = new BringgKeyValueStorage(context, direct);
    final SdkDbStorage db = new SdkDbStorage(context, kvs);
    /**
     * Entries read "region/userId/token", or "cleared".
     */
    final List<String> credentials = new ArrayList<>();
    final List<Object> results = new ArrayList<>();
    final CredentialChangeListener listener = new CredentialChangeListener() {
        @Override
        public void onCredentialsUpdated(String region, User user, String token, String refresh) {
            credentials.add(region + "/" + (user == null ? null : user.getId()) + "/" + token);
            // The database is opened only when a user is given. A null user still produces an
            // entry, with "null" as the id.
            if (user != null) db.initDB(() -> db, user.getId(), "pw");
        }

        @Override
        public void onCredentialsCleared() {
            credentials.add("cleared");
        }
    };
    final LoginCallback callback = new LoginCallback() {
        @Override
        public void onLoginSuccess(User user) {
            results.add(user.getId());
        }

        @Override
        public void onLoginFailed(LoginError error) {
            results.add(error);
        }
    };

    @Rule
    public final ApiFixture api = new ApiFixture();

    @Before
    public void accounts() {
        api.server.addUser(42, "Dana", "a@b.c", "+14155550100", "1234", "pw");
        // Merchant key "key" with code 1234 for merchant 1 logs in as user 42.
        api.server.addMerchantLogin("key", "1234", 1, 42);
        api.server.addQrCode("t", "s", 42);
        api.server.oidcTokens.put("oidc", 42L);
    }

    /**
     * Builds the configuration and resources steps that UserAccount runs after a login succeeds.
     */
    PostLoginOperations postLogin() {
        ConfigurationProvider configurations = new ConfigurationProvider(kvs, new ConfigurationFetcher(api.api, executors),
                new ConfigurationChangeRegistry(() -> true, executors), new ConfigChangeNotifier());
        return new PostLoginOperations(configurations, configurations::getConfiguration,
                new ResourcesRepository(context, executors, kvs, api.api));
    }

    /**
     * Each call builds a new account over the same kvs and database, so a second supervisor sees
     * the session that the first one stored.
     */
    LoginSupervisor supervisor() {
        EnvironmentStore store = new EnvironmentStore(kvs);
        EndPointConfigProvider endpoints = new EndPointConfigProvider(store::getRegion, store);
        UserAccount account = new UserAccount(listener, kvs, new EndpointsFetcher(new EndpointsApiProvider(), store, executors),
                endpoints, api.api, () -> db, store, postLogin(), new EnvironmentManager(store, endpoints), executors);
        return new LoginSupervisor(account, new DeviceCountryUtil(context, PhoneNumberUtil.createInstance(context)), listener);
    }

    @Test
    public void phoneLoginMakesTheSessionThatTheNextStartRestores() {
        LoginSupervisor login = supervisor();
        login.loginWithPhone("+14155550100", "1234", callback);
        assertEquals(List.of(42L), results);
        // The first request the server received sends country_code "US".
        assertEquals("US", api.server.received.get(0).fields.get("country_code").getAsString());
        assertTrue(login.isLoggedIn());
        // The value from getCredentials must be a refresh token that the server knows.
        assertTrue(api.server.refreshTokens.containsKey(login.getCredentials()));
        String token = login.getAuthenticationToken();
        assertEquals(42, kvs.getLong("userId"));

        credentials.clear();
        // Restoring with region "eu" reports that region together with the stored user and token
        // to the listener.
        supervisor().restoreUserCredentials("eu");
        assertEquals(List.of("eu/42/" + token), credentials);
    }

    @Test
    public void wrongCodeOrPasswordAndEmptyInputFail() {
        LoginSupervisor login = supervisor();
        login.loginWithPhone("+14155550100", "9999", callback);
        login.loginWithEmail("a@b.c", "nope", callback);
        login.loginWithPhone("", "1234", callback);
        // A wrong code, a wrong password and an empty phone all fail as INVALID_CREDENTIALS, and
        // each failure clears the credentials once.
        assertEquals(List.of(LoginError.INVALID_CREDENTIALS, LoginError.INVALID_CREDENTIALS, LoginError.INVALID_CREDENTIALS), results);
        assertFalse(login.isLoggedIn());
        assertEquals(List.of("cleared", "cleared", "cleared"), credentials);
    }

    @Test
    public void emailMerchantQrAndOidcLogins() {
        LoginSupervisor login = supervisor();
        login.loginWithEmail("a@b.c", "pw", callback);
        login.loginWithEmailAndMerchant("key", "1234", new LoginMerchant(1, "m"), callback);
        // Without an endpoint config for "us", the QR login fails with INVALID_REGION. After the
        // config file naming "us" is saved, the same call succeeds, and "us" stays the selected
        // region.
        login.loginWithQRCode("us", "t", "s", callback);
        kvs.save("endpoint_config_file", "{\"us\":\"http://localhost:1\"}");
        login.loginWithQRCode("us", "t", "s", callback);
        login.loginWithOIDCToken("us", "oidc", callback);
        assertEquals(List.of(42L, 42L, LoginError.INVALID_REGION, 42L, 42L), results);
        assertEquals("us", login.account.regionProvider.getRegion());
    }

    @Test
    public void profileImageUploadAnswersTheImageUrl() {
        LoginSupervisor login = supervisor();
        login.loginWithEmail("a@b.c", "pw", callback);
        // The upload answers through LiveData, so the main looper is idled before its value is
        // read. The URL is the server's images path for user 42.
        LiveData<ImageUploadResult> result =
                login.account.addProfileImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(api.server.url() + "/images/users/42", ((ImageUploadResult.Success) result.getValue()).getImageUrl());
    }

    @Test
    public void codeAndResetRequestsAndLogout() {
        LoginSupervisor login = supervisor();
        // The registered number gets a code. An unknown number yields SERVER_ERROR, and an empty
        // email yields INVALID_EMAIL. The server logs only the registered number's request.
        login.requestConfirmation("+14155550100", results::add);
        login.requestConfirmation("+14155550199", results::add);
        login.forgotPassword("", results::add);
        assertTrue(((PhoneVerificationCodeRequest) results.get(0)).isSuccess());
        assertEquals(PhoneVerificationCodeRequest.Error.SERVER_ERROR, ((PhoneVerificationCodeRequest) results.get(1)).error);
        assertEquals(ResetPasswordRequestCallback.Error.INVALID_EMAIL, ((ResetPasswordRequestCallback) results.get(2)).error);

        assertEquals(List.of("+14155550100"), api.server.verificationCodeRequests);
        // Logout sends one sign-out to the server and clears the credentials once.
        login.logout(api.api);
        assertEquals(1, api.server.signOuts.size());
        assertEquals(List.of("cleared"), credentials);
    }
}
