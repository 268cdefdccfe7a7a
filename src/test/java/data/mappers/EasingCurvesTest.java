/*
 * The same static objects in this package also work as interpolators. These checks show one linear
 * curve, one above and one below the diagonal at 0.5, one that drops below zero at 0.1, and one
 * that lands strictly between 0.5 and 1 at the midpoint.
 */
package data.mappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.*;

public class EasingCurvesTest {
    @Test
    public void curvesRunFromZeroToOneWithTheirShape() {
        // The linear curve returns its input within 0.001.
        assertEquals(0.3f, DatabaseTransforms.fileEntryReader.getInterpolation(0.3f), 0.001f);
        assertTrue(ContextQueries.cursorRowReader.getInterpolation(0.5f) > 0.5f);
        assertTrue(CursorSteps.reader.getInterpolation(0.5f) < 0.5f);
        assertTrue(ThreadJsonReader.threadReader.getInterpolation(0.1f) < 0f);
        float standard = CursorMappers.clock.getInterpolation(0.5f);
        assertTrue(standard > 0.5f && standard < 1f);
    }
}
