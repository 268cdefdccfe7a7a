/*
 * Login failure reasons; a failure that names none is reported as SERVER_ERROR.
 */
package evlaria.account;

public enum LoginError {
    INVALID_CREDENTIALS,
    INVALID_REGION,
    SERVER_ERROR,
    NETWORK_ERROR
}
