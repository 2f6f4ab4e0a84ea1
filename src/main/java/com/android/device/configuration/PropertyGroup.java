/*
 * Holds a flat list of properties plus a list of child groups, and moves the properties to and
 * from the device as one unit. load and store hand the whole property list to Property's list
 * helpers, and store can also commit, gathering any ConfigExceptions from both steps into one
 * combined report. The two support checks read each property's support flag, which loading sets.
 * Both getters hand out the live lists, so callers add members to them directly.
 */
package com.android.device.configuration;

import com.android.device.ErrorManager;

import java.util.ArrayList;

public class PropertyGroup {

	protected PropertyGroup()
	{
		_groupList =new ArrayList<PropertyGroup>() ;
		_list =new ArrayList<Property>() ;
	}
	
	public int load(PropertyGetter getter)
	{
		// The result of loadlist is not checked, so load always returns 0.
		Property.loadlist(getter, _list) ;
		return 0;
	}
	
	public int store(PropertyEditor editor, boolean immediateCommit)
	{
		ErrorManager.EMSingleton instance = ErrorManager.EMSingleton.getInstance() ;
		ArrayList<ConfigException> lstExceptions =null ;
		int ret = 0 ;
		try
		{
			ret = Property.storelist(editor, _list) ;
			
			// A non-zero code here is reported and returned at once, so no commit is attempted.
			if (ret != 0)
			{
				ret = instance.throwException(new ConfigException ("While trying to store property list ", ret)) ;
				return ret ;	
			}
		}
		catch (ConfigException e)
		{
			// A thrown exception is only collected, so the commit below still runs.
			lstExceptions = new ArrayList<ConfigException>()  ; 
			lstExceptions.add(e) ;
		}

		if (immediateCommit)
		{
			try
			{
				ret = editor.commitProperties() ;
				
				if (ret !=0 )
				{
					ret = instance.throwException(new ConfigException ("While trying to save permanently configuration", ret)) ;
					return ret ;
				}
			}
			catch (ConfigException e)
			{
				if (lstExceptions == null)
					lstExceptions = new ArrayList<ConfigException>()  ; 
				lstExceptions.add(e) ;
			}
		}
		
		ret=0 ;
		if ((lstExceptions != null) && (lstExceptions.isEmpty() == false))
		{
			String msg = "" ;
			
			for (ConfigException e : lstExceptions)
			{
				// Codes are OR-ed together, so -131068 and -131070 combine to -131066; messages
				// are joined with no separator.
				ret |= e.error_number ;
				msg += e.getMessage() ;
			}
			ret = instance.throwException(new ConfigException ("concatenation1 " + msg + " in store", ret)) ;
			
		}

		
		return ret ;
	}
	
	public boolean isSupported()
	{
		boolean ret = false ;
		
		// Stops at the first supported property; an empty list gives false.
		for (Property p : _list)
		{
			ret = p.isSupported() ;
			if (ret)
				break ;
		}

		return ret ;
	}
	
	public boolean isFullySupported()
	{
		// An empty group counts as not fully supported, although the loop alone would return true
		// for it.
		if (_list.isEmpty())
			return false ;
		
		boolean ret = true ;
		
		for (Property p : _list)
		{
			ret = p.isSupported() ;
			if (!ret)
				break ;
		}

		return ret ;
	}
	
	
	public ArrayList<Property> getProperties()
	{
		return _list ;
	}
	
	
	public ArrayList<PropertyGroup>	getGroups()
	{
		return _groupList ;
	}
	
	
	protected  ArrayList<PropertyGroup>	_groupList =null ;
	
	protected  ArrayList<Property>	_list =null ;
	
	

}
