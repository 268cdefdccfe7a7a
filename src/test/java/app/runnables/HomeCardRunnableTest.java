/*
 * Checks that an expanded card passes its action item to the card scroller once posted work runs.
 * It also checks that HomeCardRunnable calls onLeftHome on a home listener and onShiftStarted on a
 * shift callback.
 */
package app.runnables;

import static org.junit.Assert.assertEquals;

import android.app.*;
import android.os.*;

import org.robolectric.*;

import com.galvoria.client.ui.Views.mandatoryActionCards.*;

import evlaria.location.home.*;
import evlaria.shift.*;
import evlaria.models.configuration.*;
import evlaria.models.enums.*;

import org.junit.*;
import org.junit.runner.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HomeCardRunnableTest {
    private final List<Object> calls = new ArrayList<>();

    @Test
    public void expandedCardIsScrolledIntoView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseCardView card = new BaseCardView(activity) { };
        activity.setContentView(card);
        // values()[0] takes the first constant of each enum, so no particular constant matters to
        // the test.
        card.taskActionItem = new TaskActionItem(3L, TaskAction.values()[0], ActionRule.values()[0], "photo");
        card.cardScroller = calls::add;
        card.setExpanded(true);
        // Idling the main looper runs any work that setExpanded posted before the recorded calls
        // are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(card.taskActionItem), calls);
    }

    @Test
    public void leftHomeAndShiftStartedReachTheirListeners() {
        new HomeCardRunnable(new HomeStateChangedListener() {
            public void onGotHome() { calls.add("got home"); }
            public void onLeftHome() { calls.add("left home"); }
        }).run();
        new HomeCardRunnable(new StartShiftCallback() {
            public void onShiftStarted() { calls.add("started"); }
            public void onShiftStartFailed(int code) { calls.add("failed"); }
            public void onShiftStartFailedWithOptionToForceNewShift(boolean pretending, int code) { calls.add("force"); }
        }).run();
        // Only the left-home and started callbacks are expected, so the got-home and both failure
        // methods must not run.
        assertEquals(List.of("left home", "started"), calls);
    }
}
