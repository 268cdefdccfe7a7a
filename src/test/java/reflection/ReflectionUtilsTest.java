/*
 * Pins how ReflectionUtils scores the distance from argument types to parameter types, for single
 * types and for a whole argument list against a varargs signature. It also pins what
 * makeAccessible returns. Lower scores mean closer matches, and Float.MAX_VALUE means no match.
 * The expected floats are exact values the scoring must keep within the given deltas.
 */
package reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.*;
import java.util.*;

import org.junit.*;

public class ReflectionUtilsTest {
    static class PackagePrivate {
        /**
         * The trailing Object... makes run a varargs method, so extra arguments are scored against
         * Object.
         */
        public void run(String name, Object... rest) {}
    }

    @Test
    public void closerTypesScoreLower() {
        assertEquals(0.3f, ReflectionUtils.assignmentDistance(byte.class, int.class), 1e-6f);
        assertEquals(0.2f, ReflectionUtils.assignmentDistance(Integer.class, long.class), 1e-6f);
        assertEquals(0.25f, ReflectionUtils.assignmentDistance(ArrayList.class, List.class), 1e-6f);
        assertEquals(1f, ReflectionUtils.assignmentDistance(ArrayList.class, AbstractList.class), 1e-6f);
    }

    @Test
    public void varargsArgumentsAreScoredAgainstTheComponentType() throws Exception {
        Method run = PackagePrivate.class.getMethod("run", String.class, Object[].class);
        ReflectionUtils.ExecutableSignature sig = new ReflectionUtils.ExecutableSignature(run);
        assertEquals(4.002f, ReflectionUtils.argumentDistance(
                new Class<?>[] {String.class, Integer.class, Integer.class}, sig), 1e-4f);
        // No arguments cannot fill the leading String parameter, so the result is the no-match
        // value, compared exactly.
        assertEquals(Float.MAX_VALUE, ReflectionUtils.argumentDistance(new Class<?>[0], sig), 0f);
    }

    @Test
    public void publicMemberOfPackagePrivateClassIsMadeAccessible() throws Exception {
        Method run = PackagePrivate.class.getMethod("run", String.class, Object[].class);
        assertTrue(ReflectionUtils.makeAccessible(run));
        assertFalse(ReflectionUtils.makeAccessible(String.class.getMethod("length")));
    }
}
