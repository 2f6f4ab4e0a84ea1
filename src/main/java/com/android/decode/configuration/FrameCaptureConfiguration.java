/*
 * Holds the frame capture settings: an on/off switch, a file path, a format, a mode and a storage
 * flag. The two enum properties receive their enum classes, so their values are typed as
 * FrameCaptureFormat and FrameCaptureMode. The constructor registers all five properties in the
 * inherited _list, then calls load with the getter.
 */
package com.android.decode.configuration;

import com.android.device.configuration.BooleanProperty;
import com.android.device.configuration.EnumProperty;
import com.android.device.configuration.PropertyGetter;
import com.android.device.configuration.PropertyGroup;
import com.android.device.configuration.TextProperty;

public class FrameCaptureConfiguration extends PropertyGroup {

	/**
	 * These identifiers are written in hex and run in sequence from 0x00050000 to 0x00050004, one
	 * per property.
	 */
	public BooleanProperty enable = new BooleanProperty(0x00050000);
	public TextProperty filePath = new TextProperty(0x00050001);
	public EnumProperty<FrameCaptureFormat> format = new EnumProperty<FrameCaptureFormat>(0x00050002, FrameCaptureFormat.class);
	public EnumProperty<FrameCaptureMode> mode = new EnumProperty<FrameCaptureMode>(0x00050003, FrameCaptureMode.class);
	public BooleanProperty storage = new BooleanProperty(0x00050004);

	public FrameCaptureConfiguration(PropertyGetter getter) {
		super();
		_list.add(enable);
		_list.add(filePath);
		_list.add(format);
		_list.add(mode);
		_list.add(storage);
		load(getter);
	}

}
