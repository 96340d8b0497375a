/*
 * Combines int, float or object hashes into one value with the step result = (31 * result) ^ next,
 * starting from 1. Null arrays hash to 0, empty arrays to 1, and null elements contribute 0. The
 * fixed-arity int overloads pack their arguments into an array, so hashCode(a, b) equals
 * hashCode(new int[]{a, b}).
 */
package com.samsung.android.sdk.camera.internal;

public final class HashCodeHelpers {
    public static int hashCode(int[] array) {
        int result = 1;
        int length;
        if (array == null) {
            return 0;
        } else {
            length = array.length;
            for (int i = 0; i < length; i++) {
                // Multiplication binds tighter than ^; e.g. {2, 3}: 31 ^ 2 = 29, then 899 ^ 3 =
                // 896. Overflow wraps silently.
                result = 31 * result ^ array[i];
            }
            return result;
        }

    }
    public static int hashCode(float[] array) {
        int result = 1;
        int length;
        if (array == null) {
            return 0;
        } else {
            length = array.length;
            for (int i = 0; i < length; i++) {
                // floatToIntBits maps every NaN to one bit pattern, while 0.0f and -0.0f give
                // different hashes.
                int hashValue = Float.floatToIntBits(array[i]);
                result = 31 * result ^ hashValue;
            }
            return result;
        }
    }
    public static <T> int hashCode(T[] array) {
        int result = 1;
        int length;
        if (array == null) {
            return 0;
        } else {
            length = array.length;
            for (int i = 0; i < length; i++) {
                int hash = (array[i] != null) ? array[i].hashCode() : 0;
                result = 31 * result ^ hash;
            }
            return result;
        }
    }

    /**
     * No 31 step here, so hashCode(x) is just x.hashCode(), unlike hashCode(int), which gives 31 ^
     * value.
     */
    public static <T> int hashCode(T value) {
        return (value == null) ? 0 : value.hashCode();
    }
    /**
     * The chain starts from hash(value1) rather than 31 ^ hash(value1), so hashCode(a, b) differs
     * from hashCode(new Object[]{a, b}).
     */
    public static <T> int hashCode(T value1, T value2) {
        final int hash = hashCode(value1);
        return 31 * hash ^ ((value2 == null) ? 0 : value2.hashCode());
    }
    public static <T> int hashCode(T value1, T value2, T value3) {
        final int hash = hashCode(value1, value2);
        return 31 * hash ^ ((value3 == null) ? 0 : value3.hashCode());
    }
    public static <T> int hashCode(T value1, T value2, T value3, T value4) {
        final int hash = hashCode(value1, value2, value3);
        return 31 * hash ^ ((value4 == null) ? 0 : value4.hashCode());
    }
    public static int hashCode(int value) {
        int[] array = new int[1];
        array[0] = value;
        return hashCode(array);
    }
    public static int hashCode(int value1, int value2) {
        int[] array = new int[2];
        array[0] = value1;
        array[1] = value2;
        return hashCode(array);
    }
    public static int hashCode(int value1, int value2, int value3) {
        int[] array = new int[3];
        array[0] = value1;
        array[1] = value2;
        array[2] = value3;
        return hashCode(array);
    }
    public static int hashCode(int value1, int value2, int value3, int value4) {
        int[] array = new int[4];
        array[0] = value1;
        array[1] = value2;
        array[2] = value3;
        array[3] = value4;
        return hashCode(array);
    }
    public static int hashCode(int value1, int value2, int value3, int value4, int value5) {
        int[] array = new int[5];
        array[0] = value1;
        array[1] = value2;
        array[2] = value3;
        array[3] = value4;
        array[4] = value5;
        return hashCode(array);
    }
}
