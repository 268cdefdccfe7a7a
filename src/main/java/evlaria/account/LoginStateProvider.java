/*
 * Answers whether a driver session is currently logged in.
 */
package evlaria.account;

public interface LoginStateProvider {
    boolean isLoggedIn();
}
