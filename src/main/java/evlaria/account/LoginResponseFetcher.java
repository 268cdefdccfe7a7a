package evlaria.account;

import androidx.annotation.WorkerThread;

/** Makes one login call to the server and answers its response. */
public interface LoginResponseFetcher {
    @WorkerThread
    LoginResponse login(String phoneNumber, String pin, String pushToken);
}
