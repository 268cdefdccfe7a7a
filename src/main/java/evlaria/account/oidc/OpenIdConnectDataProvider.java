package evlaria.account.oidc;

/** What an OpenID Connect login needs to know about the selected server. */
public interface OpenIdConnectDataProvider {
}
