/*
 * Tests two views in a bare AppCompatActivity. A WeekFragment's day children report their date to
 * dateSelectedListener when clicked. An ExpendableAnimation toggles a content view's expansion on
 * each header click. The expansion target is the content's height measured at its parent's width.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.*;

import com.galvoria.client.ui.animations.*;
import com.galvoria.client.ui.weekcalendar.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class WeekAndExpansionTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void clickingADayReportsItsDate() {
        // 20000 days after the epoch, in milliseconds.
        WeekFragment week = WeekFragment.newInstance(86_400_000L * 20000);
        List<Date> picked = new ArrayList<>();
        week.dateSelectedListener = picked::add;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, week).commitNow();
        ((ViewGroup) week.requireView()).getChildAt(2).performClick();
        // The 14-hour tolerance lets a day boundary shifted by a time-zone offset still match.
        assertEquals(86_400_000L * 20002, picked.get(0).getTime(), 3_600_000L * 14);
    }

    @Test
    public void clickingTheHeaderGrowsTheContentToItsHeightAtTheSectionWidthAndClickingAgainCollapses() {
        View header = new View(activity);
        FrameLayout parent = new FrameLayout(activity);
        ImageView content = new ImageView(activity);
        content.setAdjustViewBounds(true);
        // adjustViewBounds keeps the 10×20 bitmap's 1:2 ratio, so at the parent's width of 200 the
        // content is 400 high, the expected target.
        content.setImageBitmap(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        parent.addView(content);
        parent.layout(0, 0, 200, 100);
        ExpendableAnimation expandable = new ExpendableAnimation(header, content, false, null);
        header.performClick();
        assertTrue(expandable.expanded);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(400, expandable.expandAnimation.targetHeight);
        header.performClick();
        // A second click on the same header collapses it again.
        assertEquals(false, expandable.expanded);
    }
}
