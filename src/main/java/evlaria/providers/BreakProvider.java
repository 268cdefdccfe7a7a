package evlaria.providers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.Break;

import java.util.List;

/** The driver's breaks in memory. */
public interface BreakProvider {
    @NonNull
    List<Break> getBreaks();

    @Nullable
    Break getBreakById(long breakId);

    /** Keeps the break in place of the one with its id. */
    void updateBreak(@NonNull Break driverBreak);

    void removeBreak(long breakId);

    void clearBreaks();
}
