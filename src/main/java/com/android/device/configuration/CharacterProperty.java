package com.android.device.configuration;

/**
 * <p>
 * This class represents a character property.
 */
public class CharacterProperty extends Property<Character> {

	protected int _min;
	protected int _max;

	/**
	 * <p>
	 * Creates the character setting.
	 * @param __id int that represents a property ID.
	 */
	public CharacterProperty(int __id) {
		super(__id);
		_min = 0;
		_max = 0;
	}

	/**
	 * <p>
	 * Converts the integer representation of the character property to a character and sets it as the character property's configured value.
	 * @param __value int that represents the character setting's integer representation.
	 */
	@Override
	protected int fromInt(int __value) {
		// The value must lie within [_min, _max]. Both bounds are 0 until setRange runs, so only 0
		// passes before then.
		if(__value > _max) {
			return -131070;
		}
		if(__value < _min) {
			return -131070;
		}
		// The cast keeps the low 16 bits of the integer.
		return set((char) __value);
	}

	/**
	 * <p>
	 * Converts the character property to an integer.
	 */
	@Override
	protected int toInt() {
		return (int) _value.charValue();
	}
	
	@Override
	protected int setRange( int[] __range) {
		if(__range == null || __range.length != 2) {
			return -131071;
		}
		// Bounds are taken as given. With min above max, fromInt rejects every value.
		_min = __range[0];
		_max = __range[1];
		return 0;
	}
	
	@Override
	protected int[] getRange() {
		return new int[]{_min,_max};
	}

}
