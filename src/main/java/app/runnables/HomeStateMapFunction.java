/*
 * Offers four shared Function instances that differ only in kind. apply casts its input according
 * to that tag. It then either discards a database, reads its page size, runs an insert statement,
 * or turns a map of homes to HomeStateData into a map of homes to home states.
 */
package app.runnables;

import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import evlaria.location.home.HomeStateData;
import evlaria.models.Home;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HomeStateMapFunction implements Function {
    public static final HomeStateMapFunction NULL_RESULT = new HomeStateMapFunction(0);

    public static final HomeStateMapFunction PAGE_SIZE = new HomeStateMapFunction(1);

    public static final HomeStateMapFunction EXECUTE_INSERT = new HomeStateMapFunction(2);

    public static final HomeStateMapFunction HOME_STATE_MAP = new HomeStateMapFunction(3);

    public final int kind;

    public HomeStateMapFunction(int kind) {
        this.kind = kind;
    }

    @Override
    @Nullable
    public Object apply(@Nullable Object input) {
        switch (kind) {
            case 0:
                // The cast still runs, so an input that is not a SupportSQLiteDatabase throws
                // ClassCastException before null is returned.
                SupportSQLiteDatabase ignored = (SupportSQLiteDatabase) input;
                return null;
            case 1:
                return ((SupportSQLiteDatabase) input).getPageSize();
            case 2:
                return ((SupportSQLiteStatement) input).executeInsert();
            default:
                // Any kind outside 0 to 2 lands here. The result is sized from the input and keeps
                // its iteration order, so {homeA -> dataA} yields {homeA -> dataA.getHomeState()}.
                // An empty input yields an empty map.
                Map<Home, Object> homeResultsMap = new LinkedHashMap<>(((Map<Home, HomeStateData>) input).size());
                for (Map.Entry<Home, HomeStateData> entry : ((Map<Home, HomeStateData>) input).entrySet()) {
                    homeResultsMap.put(entry.getKey(), entry.getValue().getHomeState());
                }

                return homeResultsMap;
        }
    }
}
