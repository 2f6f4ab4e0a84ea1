/*
 * Groups the label prefix and suffix text settings and a regexp on/off switch with its regexp text
 * into one property group. Each property gets a fixed numeric identifier and is registered in the
 * inherited _list before the group loads through the getter.
 */
package com.android.decode.configuration;

import com.android.device.configuration.BooleanProperty;
import com.android.device.configuration.PropertyGetter;
import com.android.device.configuration.PropertyGroup;
import com.android.device.configuration.TextProperty;

public class Formatting extends PropertyGroup {
	public TextProperty			labelPrefix		= new TextProperty(38);
	public TextProperty			labelSuffix		= new TextProperty(39);
	public BooleanProperty		regexpEnable	= new BooleanProperty(52);
	public TextProperty			regexpEdit		= new TextProperty(53);

	public Formatting(PropertyGetter getter) {
		super();
		_list.add(labelPrefix);
		_list.add(labelSuffix);
		_list.add(regexpEnable);
		_list.add(regexpEdit);
		// Called only once all four properties have been added to _list.
		load(getter);
	}
}
