package com.android.device.configuration;

/**
 * <p>
 * This class represents a boolean property.
 */
public class BooleanProperty extends Property<Boolean> {

	/**
	 * <p>
	 * Creates the boolean setting.
	 * @param __id int that represents a property ID.
	 */
	public BooleanProperty(int __id) {
		super(__id);
	}

	/**
	 * <p>
	 * Converts the integer representation of the boolean property to a boolean and sets it as the boolean property's configured value.
	 * @param __value int that represents the boolean setting's integer representation.
	 */
	@Override
	protected int fromInt(int __value) {
		// Any nonzero integer maps to true, so loading 5 and storing it back writes 1.
		return set(__value == 0 ? false : true);
	}

	/**
	 * <p>
	 * Converts the boolean property to an integer.
	 */
	@Override
	protected int toInt() {
		return _value == false ? 0 : 1;
	}

	/**
	 * Only the exact range {0, 1} is accepted. Nothing is stored because the range is fixed.
	 */
	@Override
	protected int setRange(int[] __range) {
		if(__range != null && __range.length == 2) {
			if(__range[0] != 0 || __range[1] != 1){
				return -131067;
			} else {
				return 0;
			}
		} else {
			return -131071;
		}
	}
	@Override
	protected int[] getRange() {
		return new int[]{0,1};
	}
}
