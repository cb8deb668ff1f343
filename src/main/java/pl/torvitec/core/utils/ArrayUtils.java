/*
 * Converts boxed wrapper arrays into new primitive arrays of the same length, one overload per
 * wrapper type, by auto-unboxing each element in index order.
 */
package pl.torvitec.core.utils;

/**
 * Helper class for array operations.
 */
public final class ArrayUtils {

    /**
     * Each overload works the same way. A null array fails at x.length, and an empty array gives
     * an empty result. A null element throws NullPointerException while unboxing, and the partly
     * filled copy is never returned.
     */
    public static char[] toPrimitive(final Character[] x) {
        final char[] y = new char[x.length];
        for (int i=0; i < x.length; i++) {
            y[i] = x[i];
        }
        return y;
    }

    public static boolean[] toPrimitive(final Boolean[] x) {
        final boolean[] y = new boolean[x.length];
        for (int i=0; i < x.length; i++) {
            y[i] = x[i];
        }
        return y;
    }

    public static float[] toPrimitive(final Float[] x) {
        final float[] y = new float[x.length];
        for (int i=0; i < x.length; i++) {
            y[i] = x[i];
        }
        return y;
    }

    public static double[] toPrimitive(final Double[] x) {
        final double[] y = new double[x.length];
        for (int i=0; i < x.length; i++) {
            y[i] = x[i];
        }
        return y;
    }

    public static short[] toPrimitive(final Short[] x) {
        final short[] y = new short[x.length];
        for (int i=0; i < x.length; i++) {
            y[i] = x[i];
        }
        return y;
    }

    public static int[] toPrimitive(final Integer[] x) {
        final int[] y = new int[x.length];
        for (int i=0; i < x.length; i++) {
            y[i] = x[i];
        }
        return y;
    }

    public static long[] toPrimitive(final Long[] x) {
        final long[] y = new long[x.length];
        for (int i=0; i < x.length; i++){
            y[i] = x[i];
        }
        return y;
    }
}
