package evlaria.shift;

import androidx.annotation.NonNull;

import evlaria.providers.ConfigProvider;

/** The pre-shift assignments (vehicle, role) the configuration asks for before a shift starts. */
public class ShiftAssignmentsPreconditionsChecker implements ShiftPreconditionsChecker {
    @NonNull
    public final ConfigProvider configProvider;

    public ShiftAssignmentsPreconditionsChecker(@NonNull ConfigProvider configProvider) {
        this.configProvider = configProvider;
    }
}
