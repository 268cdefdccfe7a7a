/*
 * Combines shift, login-state, config, network-state, location and local-user interfaces into the
 * one type that callers get from the SDK.
 */
package evlaria;

import evlaria.account.LoginStateProvider;
import evlaria.providers.ConfigProvider;
import evlaria.providers.LocalUserProvider;
import evlaria.providers.LocationProvider;

public interface BringgSDK extends ShiftActions, LoginStateProvider, ConfigProvider, NetworkStateProvider, LocationProvider, LocalUserProvider {
}
