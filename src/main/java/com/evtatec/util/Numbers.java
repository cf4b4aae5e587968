/*
 * Static helpers that hash float and double values through their boxed forms and test two values
 * for near equality, using an absolute floor and a tolerance relative to the larger magnitude.
 */
package com.evtatec.util;

public abstract class Numbers
{
    public static final double DBL_EPSILON = 2.2204460492503131e-16;
    public static final float  FLT_EPSILON = 1.19209290e-07f;

    static public final int hashCode(double val)
    {
        return Double.valueOf(val).hashCode();
    }

    static public final int hashCode(float val)
    {
        return Float.valueOf(val).hashCode();
    }

    static public final boolean isNear(double val1, double val2)
    {
        // Near zero, values within one DBL_EPSILON of each other pass; for large values the gap
        // may be up to two epsilons times the larger magnitude.
        return isNear(val1, val2, DBL_EPSILON, 2*DBL_EPSILON);
    }

    static public final boolean isNear(double val1, double val2, double abstol, double reltol)
    {
        double diff = Math.abs(val1 - val2);
        // Example: 1000 and 1000.1 with abstol 0.01 and reltol 0.001 pass, because the gap 0.1 is
        // no more than max(0.01, 1.0).
        return diff <= Math.max(abstol, reltol * Math.max(Math.abs(val1), Math.abs(val2)));
    }

    static public final boolean isNear(float val1, float val2)
    {
        return isNear(val1, val2, FLT_EPSILON, 2*FLT_EPSILON);
    }

    static public final boolean isNear(float val1, float val2, float abstol, float reltol)
    {
        float diff = Math.abs(val1 - val2);
        return diff <= Math.max(abstol, reltol * Math.max(Math.abs(val1), Math.abs(val2)));
    }
}
