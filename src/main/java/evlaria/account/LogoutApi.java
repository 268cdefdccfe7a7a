package evlaria.account;

/** Logs the driver out: from the server when possible, always locally. */
public interface LogoutApi {
    void logout();
}
