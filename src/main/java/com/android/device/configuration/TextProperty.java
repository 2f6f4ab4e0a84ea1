/*
 * A string-valued property bound to one device id. load reads it through a one-element
 * getPropertyStrings call and marks it supported. store writes it back through setPropertyStrings
 * only while it is marked supported. An unsupported-id error from either side clears that flag,
 * and the numeric hooks carry no meaning for text.
 */
package com.android.device.configuration;

import com.android.device.ErrorManager;

public class TextProperty extends Property<String>{

	public TextProperty(int id)
	{
		super(id) ;
	}
	
	
	
	@Override
	protected int[] getRange() {
		return null;
	}

	@Override
	protected int toInt() {
		// The numeric view of the text is its length, so "abc" gives 3.
		return _value.length() ;
	}

	@Override
	protected int fromInt(int value) {
		// Both int-based setters ignore their input and report success.
		return 0;
	}

	@Override
	protected int setRange(int[] range) {
		return 0;
	}


	
	@Override
	public int load(PropertyGetter getter) {
		
		int ret = 0 ;
		ErrorManager.EMSingleton instance = ErrorManager.EMSingleton.getInstance() ;
		
		try
		{
			int[] pids = new int[1] ;
			String[] vals = new String[1] ;

			
			pids[0] =  getId() ;
			ret = getter.getPropertyStrings(pids, vals) ;
			
			if (ret != 0)
			{
				ret = instance.throwException(new ConfigException ("While retrieving " + _id + " in load", ret)) ;
				return ret ;
			}
			
			set(vals[0]) ;
			setSupported(true) ;
			
		}
		catch (ConfigException e)
		{
			// -131068: property id not supported by the device
			if (e.error_number == -131068 )
				setSupported(false) ;
			
			// Any ConfigException returns -131068, even when its code differed and the supported
			// flag was left unchanged.
			return -131068 ;
		}
		return 0 ;
	}

	@Override
	public int set(String value) {
		int ret = 0 ;
		
		// A null value is still stored, as an empty string, but the caller gets -131070.
		if (value == null)
		{
			value = "" ;
			// -131070: invalid property value
			ret = -131070 ;
		}
		
		_value = value ;
		
		return ret ;
	}

	@Override
	public int store(PropertyEditor editor) {
		
		ErrorManager.EMSingleton instance = ErrorManager.EMSingleton.getInstance() ;
		int ret = 0 ;
		
		try
		{
			// An unsupported property is skipped, and store returns 0 without calling the editor.
			if (_isSupported)
			{
				int[] pids = new int[1] ;
				String[] vals = new String[1] ;
				
				pids[0] =  getId() ;
				vals[0] = get() ;
				

				ret = editor.setPropertyStrings(pids, vals) ;
				if (ret != 0)
				{
					ret = instance.throwException(new ConfigException ("While configuring " + _id + " in store", ret)) ;
					return ret ;
				}
			}
		}
		catch (ConfigException e)
		{
			if (e.error_number == -131068 )
				setSupported(false) ;
			
			// The original error number is carried into the new report.
			return instance.throwException(new ConfigException ("While configuring id " + _id + " in store", e.error_number)) ;
		}
				

		return ret ;
	}

}
