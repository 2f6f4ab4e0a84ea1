/*
 * Holds two boolean good-read settings, registers them in the inherited list and loads them
 * through the getter.
 */
package com.android.decode.configuration;

import com.android.device.configuration.BooleanProperty;
import com.android.device.configuration.PropertyGetter;
import com.android.device.configuration.PropertyGroup;

public class GoodRead extends PropertyGroup {
	public BooleanProperty goodReadVibrateEnable	= new BooleanProperty(18);
	public BooleanProperty greenSpotEnable			= new BooleanProperty(17);

	public GoodRead(PropertyGetter getter) {
		super();
		// The green spot property is added first, the reverse of the field declaration order.
		_list.add(greenSpotEnable);
		_list.add(goodReadVibrateEnable);
		load(getter);
		}
}
