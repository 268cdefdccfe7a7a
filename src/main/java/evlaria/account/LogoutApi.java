package evlaria.account;

/** Logs the driver out: from the server when possible, always locally; or after the server ended the session. */
public interface LogoutApi {
    void logout();

    void onHttpError401();
}
