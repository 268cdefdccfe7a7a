/*
 * Scores how well a list of argument types fits a method or constructor signature, as a float
 * where lower means a closer fit, so that candidates can be ranked. assignmentDistance prices one
 * argument-to-parameter conversion. argumentDistance sums those prices over an
 * ExecutableSignature, including the varargs slot, and returns Float.MAX_VALUE when the fixed
 * parameters outnumber the arguments. Two helpers test whether a member is public and not
 * synthetic, and open up public members of package-private classes.
 */
package reflection;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.commons.lang3.ClassUtils;

@SuppressWarnings({"unchecked", "varargs", "rawtypes", "unused"})
public abstract class ReflectionUtils
{
    // Widening order used by assignmentDistance; each step to the next entry costs 0.1.
    public static final Class<?>[] primitiveTypes = new Class<?>[] {Byte.TYPE, Short.TYPE, Character.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE};

    public static float assignmentDistance(Class<?> sourceType, Class<?> destType)
    {
        float distance = 0;
        // For a primitive target, unboxing costs 0.1 and each widening step another 0.1: Integer
        // to long costs 0.1 to unbox to int, then int matches index 3 and moves on to long, for
        // 0.2 in total.
        if (destType.isPrimitive())
        {
            if (sourceType.isPrimitive() == false)
            {
                distance = .1f;
                sourceType = ClassUtils.wrapperToPrimitive(sourceType);
            }
            for (int index = 0; sourceType != destType && index < primitiveTypes.length; ++index)
            {
                if (sourceType == primitiveTypes[index])
                {
                    distance += .1f;
                    if (index < primitiveTypes.length - 1)
                    {
                        sourceType = primitiveTypes[index + 1];
                    }
                }
            }
        }
        else
        {
            // For a reference target, each superclass step costs 1, and reaching an interface the
            // type implements costs 0.25 and stops the walk: String to Object is 1, and ArrayList
            // to List is 0.25.
            while (sourceType != null && destType.equals(sourceType) == false)
            {
                if (destType.isInterface() && ClassUtils.isAssignable(sourceType, destType))
                {
                    distance += .25f;
                    break;
                }
                distance += 1;
                sourceType = sourceType.getSuperclass();
            }
            // Running past the top of the hierarchy without a match adds 1.5 more, so an unrelated
            // pair costs the number of levels walked plus 1.5.
            if (sourceType == null)
            {
                distance += 1.5f;
            }
        }
        return distance;
    }

    public static float argumentDistance(final Class<?>[] args, final ExecutableSignature sig)
    {
        final Class<?>[] paramTypes = sig.parameterTypes;
        final boolean varArgs = sig.varArgs;

        // The varargs parameter is left out of the fixed count and priced separately below.
        final long nParams = varArgs ? paramTypes.length - 1 : paramTypes.length;
        if (args.length < nParams)
        {
            return Float.MAX_VALUE;
        }
        float distance = 0;
        for (int index = 0; index < nParams; ++index)
        {
            distance += assignmentDistance(args[index], paramTypes[index]);
        }

        // now calculate the distance for the varArgs parameter
        if (varArgs)
        {
            Class<?> destType = paramTypes[paramTypes.length - 1].getComponentType();
            boolean innerCall = args.length < paramTypes.length;
            boolean matchingParamArray = args.length == paramTypes.length && args[args.length - 1].isArray();

            // Every varargs path adds 0.001 per item it scores, so a varargs match ranks just
            // behind an otherwise equal fixed-arity one.
            if (innerCall)
            {
                // no arguments were passed for the varArgs parameter
                distance += assignmentDistance(destType, Object.class) + .001f;
            }
            else if (matchingParamArray)
            {
                // an array was passed directly as the varArgs parameter,
                // so its component type is compared instead
                Class<?> sourceType = args[args.length - 1].getComponentType();
                distance += assignmentDistance(sourceType, destType) + .001f;
            }
            else
            {
                // Each trailing argument from the varargs position onward is priced against the
                // component type; a single non-array argument in that slot also lands here.
                for (int index = paramTypes.length - 1; index < args.length; ++index)
                {
                    distance += assignmentDistance(args[index], destType) + .001f;
                }
            }
        }

        return distance;
    }

    public static boolean isPublicMember(final Member member)
    {
        // Null members and synthetic members count as not public.
        return member != null && Modifier.isPublic(member.getModifiers()) && !member.isSynthetic();
    }

    public static boolean makeAccessible(final AccessibleObject accessibleObject)
    {
        // Returns true only when this call changed accessibility; null or already-accessible
        // objects give false.
        if ((accessibleObject == null) || accessibleObject.isAccessible())
        {
            return false;
        }
        // The cast holds for Method, Constructor and Field, which are each both an
        // AccessibleObject and a Member.
        final Member member = (Member)accessibleObject;
        // public member of a package-private declaring class
        if (!accessibleObject.isAccessible() && Modifier.isPublic(member.getModifiers())
                && (member.getDeclaringClass().getModifiers()
                        & (Modifier.PUBLIC | Modifier.PRIVATE | Modifier.PROTECTED)) == 0)
        {
            try
            {
                accessibleObject.setAccessible(true);
                return true;
            }
            catch (final SecurityException se)
            {
                // setting accessible was refused
            }
        }
        return false;
    }

    // Captures parameter types and the varargs flag, so methods and constructors are scored by the
    // same argumentDistance code.
    public static final class ExecutableSignature
    {
        public final Class<?>[] parameterTypes;
        public final boolean varArgs;

        public ExecutableSignature(Method m)
        {
            this.parameterTypes = m.getParameterTypes();
            this.varArgs = m.isVarArgs();
        }

        public ExecutableSignature(Constructor<?> c)
        {
            this.parameterTypes = c.getParameterTypes();
            this.varArgs = c.isVarArgs();
        }
    }
}
