package com.android.device.configuration;

/**
 * <p>
 * This class represents an enumerative property.
 */
public class EnumProperty<E extends Enum<E>> extends Property<Enum<E>> {

	/**
	 * The enum class must be set before fromInt, setRange or getRange run, since all three read
	 * its constants. The one-argument constructor leaves it null.
	 */
	protected Class<E> typeEnumClass;

	/**
	 * <p>
	 * Creates the enumerative setting.
	 * @param __id int that represents a property ID.
	 */
	public EnumProperty(int __id) {
		super(__id);
	}
	
	 /**
	 * <p>
	 * Creates the enumerative setting with the given enumerative type.
	 * @param __id int that represents a property ID.
	 * @param c the enumerative type of the property.
	 */
	public EnumProperty(int __id, Class<E> c) {
		super(__id);
		typeEnumClass = c;
	}

	/**
	 * <p>
	 * Converts the integer representation of the enumerative property to an enumerative value and sets it as the enumerative property's configured value.
	 * @param __value int that represents the enumerative setting's integer representation.
	 */
	@Override
	protected int fromInt(int __value) {
		// The integer form is the constant's ordinal, so reordering the enum declaration changes
		// the meaning of stored values.
		E[] values = typeEnumClass.getEnumConstants();
		if(__value >= values.length || __value < 0) {
			return -131070;
		}
		return set(values[__value]);
	}

	/**
	 * <p>
	 * Converts the enumerative property to an integer.
	 */
	@Override
	protected int toInt() {
		return _value.ordinal();
	}

	/**
	 * <p>
	 * Method to get the enumerate typed class.
	 * @return Class<E> the typed enumerative class.
	 */
	public Class<E> getEnum() {
		return typeEnumClass;
	}
	
	/**
	 * Only the full ordinal span is accepted; for a three-constant enum that is {0, 2}. Nothing is
	 * stored because the range always follows the enum.
	 */
	@Override
	protected int setRange(int[] __range) {
		if(__range == null || __range.length != 2) {
			return -131071;
		}
		int maxLength = typeEnumClass.getEnumConstants().length-1;
		if(__range[0] != 0 || __range[1] != maxLength){
			return -131067;
		} else {
			return 0;
		}
	}
	
	@Override
	protected int[] getRange() {
		return new int[]{0,typeEnumClass.getEnumConstants().length-1};
	}
}
