package evlaria.models.scan;

import androidx.annotation.NonNull;

/** A code the driver scanned, or typed in when the scan was manual. */
public class ScanData {
    @NonNull
    private final String scanString;
    private final boolean manual;

    public ScanData(@NonNull String scanString, boolean manual) {
        this.scanString = scanString;
        this.manual = manual;
    }

    @NonNull
    public String getScanString() {
        return scanString;
    }

    public boolean isManual() {
        return manual;
    }

    @NonNull
    @Override
    public String toString() {
        return "ScanData{scanString=" + scanString + ", manual=" + manual + "}";
    }
}
