package evlaria.account;

import static org.junit.Assert.*;

import android.content.Context;

import evlaria.SDKExecutors;
import evlaria.connection.CredentialChangeListener;
import evlaria.connection.http.api.AuthenticationApi;
import evlaria.connection.http.api.EndpointsApiProvider;
import evlaria.controllers.env.EnvironmentManager;
import evlaria.models.User;
import evlaria.storage.content.SdkDbStorage;
import evlaria.storage.kvs.BringgKeyValueStorage;
import evlaria.util.DeviceCountryUtil;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Login through LoginSupervisor and UserAccount; the account server is a small in-test server. */
@RunWith(RobolectricTestRunner.class)
public class LoginSupervisorTest {
    final Context context = RuntimeEnvironment.getApplication();
    final Executor direct = Runnable::run;
    final SDKExecutors executors = new SDKExecutors(direct, direct, direct, direct);
    final BringgKeyValueStorage kvs = new BringgKeyValueStorage(context, direct);
    final SdkDbStorage db = new SdkDbStorage(context, kvs);
    final List<String> credentials = new ArrayList<>();
    final List<Object> results = new ArrayList<>();
    final CredentialChangeListener listener = new CredentialChangeListener() {
        @Override
        public void onCredentialsUpdated(String region, User user, String token, String refresh) {
            credentials.add(region + "/" + (user == null ? null : user.getId()) + "/" + token);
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

    /** The server's side: one driver, phone +14155550100 with code 1234, email a@b.c / pw. */
    static class Server implements AuthenticationApi {
        final User driver = new User(42, "Dana", "a@b.c", "+14155550100", "tok-42");
        final List<String> calls = new ArrayList<>();

        LoginResponse answer(boolean ok, String region) {
            return ok ? new LoginResponse(driver, "refresh-42", region, null) : LoginResponse.failure(LoginError.INVALID_CREDENTIALS);
        }
        public LoginResponse loginWithPhone(String phone, String code, String country) {
            calls.add("phone " + country);
            return answer(phone.equals(driver.phone) && code.equals("1234"), null);
        }
        public LoginResponse loginWithEmail(String email, String password) { return answer(email.equals(driver.email) && password.equals("pw"), null); }
        public LoginResponse loginWithMerchant(String key, String epin, String country, LoginMerchant m) { return answer(epin.equals("1234"), null); }
        public LoginResponse loginWithOidcToken(String token, String region) { return answer(token.equals("oidc"), region); }
        public void loginWithTokenAndSecret(String token, String secret, LoginResultCallback cb) { cb.onLoginResult(answer(secret.equals("s"), null)); }
        public boolean requestVerificationCode(String phone) { return phone.equals(driver.phone); }
        public boolean requestPasswordReset(String email) { return email.equals(driver.email); }
        public LoginResponse refreshTokens(String r, String a, String i) { return answer(r.equals("refresh-42"), null); }
        public User getUser() { return driver; }
        public void logout() { calls.add("logout"); }
        public String uploadProfileImage(long userId, byte[] jpeg) { return jpeg.length > 0 ? "/images/users/" + userId : null; }
    }

    final Server server = new Server();

    LoginSupervisor supervisor() {
        EnvironmentStore store = new EnvironmentStore(kvs);
        EndPointConfigProvider endpoints = new EndPointConfigProvider(store::getRegion, store);
        UserAccount account = new UserAccount(listener, kvs, new EndpointsFetcher(new EndpointsApiProvider(), store, executors),
                endpoints, server, () -> db, store, new EnvironmentManager(store, endpoints), executors);
        return new LoginSupervisor(account, new DeviceCountryUtil(context, PhoneNumberUtil.createInstance(context)), listener);
    }

    @Test
    public void phoneLoginMakesTheSessionThatTheNextStartRestores() {
        LoginSupervisor login = supervisor();
        login.loginWithPhone("+14155550100", "1234", callback);
        assertEquals(List.of(42L), results);
        assertEquals(List.of("phone US"), server.calls);
        assertTrue(login.isLoggedIn());
        assertEquals("refresh-42", login.getCredentials());
        assertEquals(42, kvs.getLong("userId"));

        credentials.clear();
        supervisor().restoreUserCredentials("eu");
        assertEquals(List.of("eu/42/tok-42"), credentials);
    }

    @Test
    public void wrongCodeOrPasswordAndEmptyInputFail() {
        LoginSupervisor login = supervisor();
        login.loginWithPhone("+14155550100", "9999", callback);
        login.loginWithEmail("a@b.c", "nope", callback);
        login.loginWithPhone("", "1234", callback);
        assertEquals(List.of(LoginError.INVALID_CREDENTIALS, LoginError.INVALID_CREDENTIALS, LoginError.INVALID_CREDENTIALS), results);
        assertFalse(login.isLoggedIn());
        assertEquals(List.of("cleared", "cleared", "cleared"), credentials);
    }

    @Test
    public void emailMerchantQrAndOidcLogins() {
        LoginSupervisor login = supervisor();
        login.loginWithEmail("a@b.c", "pw", callback);
        login.loginWithEmailAndMerchant("key", "1234", new LoginMerchant(1, "m"), callback);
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
        androidx.lifecycle.LiveData<evlaria.driver.model.result.ImageUploadResult> result =
                login.account.addProfileImage(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("/images/users/42", ((evlaria.driver.model.result.ImageUploadResult.Success) result.getValue()).getImageUrl());
    }

    @Test
    public void codeAndResetRequestsAndLogout() {
        LoginSupervisor login = supervisor();
        login.requestConfirmation("+14155550100", results::add);
        login.requestConfirmation("+14155550199", results::add);
        login.forgotPassword("", results::add);
        assertTrue(((PhoneVerificationCodeRequest) results.get(0)).isSuccess());
        assertEquals(PhoneVerificationCodeRequest.Error.SERVER_ERROR, ((PhoneVerificationCodeRequest) results.get(1)).error);
        assertEquals(ResetPasswordRequestCallback.Error.INVALID_EMAIL, ((ResetPasswordRequestCallback) results.get(2)).error);

        login.logout(server);
        assertEquals(List.of("logout"), server.calls);
        assertEquals(List.of("cleared"), credentials);
    }
}
