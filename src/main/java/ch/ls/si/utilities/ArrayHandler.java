/*
 * Small generic helpers for arrays: growing one by a single element and testing membership.
 */
package ch.ls.si.utilities;

import java.util.Arrays;

public class ArrayHandler
{

	/**
	 * Returns a new array one longer than the input with element in the last slot; the caller must
	 * use the return value.
	 */
	public static <T> T[] append(T[] arr, T element) {
		final int N = arr.length;
		arr = Arrays.copyOf(arr, N + 1);
		arr[N] = element;
		return arr;
	}

	public static <T> boolean contains(T[] adapters, T type)
    {
        // A null array counts as containing any value. Otherwise equals decides membership.
        return adapters == null || Arrays.asList(adapters).contains(type);

    }
}
