package com.android.device.configuration;

/**
 * <p>
 * This defines the methods to configure settings.
 * This interface it's an extension of <code>PropertyGetter</code>, so it can get values from the device too.
 * 
 */
public interface PropertyEditor extends PropertyGetter {

	/**
	 * <p>
	 * Changes the specified integer settings of the device.
	 * 
	 * @param __targetId the IDs of the properties to change.
	 * @param __values the new integer values, one for each ID.
	 * @return int 0 on success, otherwise an error code.
	 */
	public abstract int setPropertyInts(int[] __targetId, int[] __values);

	/**
	 * <p>
	 * Changes the specified string settings of the device.
	 * 
	 * @param __targetId the IDs of the properties to change.
	 * @param __values the new string values, one for each ID.
	 * @return int 0 on success, otherwise an error code.
	 */
	public abstract int setPropertyStrings(int[] __targetId, String[] __values);

	/**
	 * <p>
	 * Commit properties to the corresponding device.
	 */
	public abstract int commitProperties();
}
