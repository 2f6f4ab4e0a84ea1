package com.android.device.configuration;

/**
 * <p>
 * This class represents a numeric property.
 */
public class NumericProperty extends Property<Integer> {

	protected int _min;
	protected int _max;

	/**
	 * The first argument becomes the property ID.
	 */
	public NumericProperty( int __value, int __min, int __max) {
		super(__value);
		_max = __max;
		_min = __min;
	}
	
	/**
	 * <p>
	 * Creates the numeric setting.
	 * @param __id int that represents a property ID.
	 */
	public NumericProperty(int __id) {
		// Until a range is set, the minimum lies above the maximum.
		super(__id);
		_min = Integer.MAX_VALUE;
		_max = Integer.MIN_VALUE;
	}
	/**
	 * Out-of-range values are clamped rather than rejected, but the error code is still returned.
	 * With range {0, 10}, set(15) stores 10 and returns the error. Before a range is set, every
	 * value above Integer.MIN_VALUE is clamped to Integer.MIN_VALUE.
	 */
	@Override
	public int set( Integer __value) {
		int output = 0;
		if(__value > _max) {
			output = -131070;
			__value = _max;
		} else if(__value < _min) {
			output = -131070;
			__value = _min;
		}
		_value = __value;
		return output;
	}

	/**
	 * <p>
	 * Converts the integer representation of the numeric property to a numeric value and sets it as the numeric property's configured value.
	 * @param __value int that represents the numeric setting's integer representation.
	 */
	@Override
	protected int fromInt(int __value) {
		return set(__value);
	}

	/**
	 * <p>
	 * Converts the numeric property to an integer.
	 */
	@Override
	protected int toInt() {
		return get().intValue();
	}
	
	public int getMin() {
		return _min;
	}
	
	public int getMax() {
		return _max;
	}
	
	/**
	 * <p>
	 * Sets the range of the numeric property.
	 * 
	 * @param __range an array that contains the minimum and maximum values in
	 *            the property.
	 * 
	 */
	@Override
	protected int setRange(int[] __range) {
		// Bounds are stored as given, and an already stored value is not clamped again.
		if(__range == null || __range.length != 2) {
			return -131071;
		}
		_min = __range[0];
		_max = __range[1];
		return 0;
	}
	
	@Override
	protected int[] getRange() {
		return new int[]{_min,_max};
	}
}
