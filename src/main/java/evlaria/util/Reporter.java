package evlaria.util;

import java.util.List;

/** Receives the items a BatchReporter collected, in one list. */
public interface Reporter<TItem> {
    void report(List<TItem> items);
}
