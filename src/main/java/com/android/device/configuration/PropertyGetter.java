package com.android.device.configuration;

/**
 * <p>
 * Interface for getting properties.
 * 
 */
public interface PropertyGetter {

	/**
	 * Retrieves the ranges of the given properties.
	 * 
	 * @param __ids the IDs of the properties to be accessed.
	 * 
	 * @param __infoBuffer two-dimensional array of Ints with the number of rows equal to the number of properties.
	 * 		Each row receives the minimum and maximum of the property it represents.
	 * @return int 0 on success, otherwise an error code.
	 */
	public abstract int getPropertyRanges(int[] __ids, int[][] __infoBuffer);

	/**
	 * Retrieves the values of string properties.
	 * 
	 * @param __ids the IDs of the properties
	 * @param __infoBuffer receives the value of each property
	 * @return int 0 on success, otherwise an error code.
	 */
	public abstract int getPropertyStrings(int[] __ids, String[] __infoBuffer);

	/**
	 * Retrieves the values of numeric properties.
	 * 
	 * @param __ids the IDs of the properties
	 * @param __infoBuffer receives the value of each property
	 * @return int 0 on success, otherwise an error code.
	 */
	public abstract int getPropertyInts(int[] __ids, int[] __infoBuffer);

	/**
	 * Retrieves the availability status of the targets.
	 * 
	 * @param __ids the IDs of the properties
	 * @param __infoBuffer receives the support of each property
	 * @return int 0 on success, otherwise an error code.
	 */
	public abstract int getPropertyAvailability(int[] __ids, boolean[] __infoBuffer);
}
