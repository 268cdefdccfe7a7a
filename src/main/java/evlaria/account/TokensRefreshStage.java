/*
 * The two outcomes that UserAccount.refreshTokens reports through its result callback.
 */
package evlaria.account;

public enum TokensRefreshStage {
    REFRESHED,
    FAILED
}
