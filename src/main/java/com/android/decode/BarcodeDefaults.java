/*
 * Reads default configuration values from the remote scanner service, registered as "scanner",
 * through the PropertyGetter interface. Each getter first checks the caller's arrays, then calls
 * the service, and writes results into those arrays rather than returning them. Any failure is
 * reported by building a ConfigException with a code and returning whatever the ErrorManager
 * singleton's throwException returns; success returns 0.
 */
package com.android.decode;

import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.device.ErrorManager;
import com.android.device.configuration.ConfigException;
import com.android.device.configuration.PropertyGetter;
import com.android.interfaces.scanner.sdk.server.IScannerService;

public class BarcodeDefaults implements PropertyGetter{
	
	private IScannerService mService;
	private ErrorManager.EMSingleton mEManager;

    /**
     * The DecodeException thrown for a null service is itself caught below and rethrown with the
     * constructor suffix appended to its message.
     */
    public BarcodeDefaults(){

		try{
			IScannerService service = IScannerService.Stub.asInterface(ServiceManager
						.getService("scanner"));
			if (service == null)
				throw new DecodeException("null reference", -65535);
			mService = service;
			mEManager = ErrorManager.EMSingleton.getInstance();
		}catch(Exception e){
			throw new DecodeException(e.getMessage() + " in BarcodeDefaults constructor");
		}

	}
	
	@Override
	public int getPropertyInts(int[] property_id, int[] property_value) {
		
		// Both arrays are checked before their lengths are read; the two lengths need not match,
		// and each is passed to the service separately.
		if(property_id == null | property_value == null){
			ConfigException configException = new ConfigException
					("Buffer argument is null in getPropertyInts", -131071);
			return mEManager.throwException(configException);
		}
	
        int property_id_size = property_id.length;
        int property_value_size = property_value.length;
		
		try{
			// The service fills property_value in place; any nonzero result is treated as an error
			// and becomes the exception code.
			int result = mService.getDefaultPropertyInts(property_id, property_id_size, 
					property_value, property_value_size);
			
			if(result != 0){
				ConfigException configException = new ConfigException
						("While retrieving a result in getPropertyInts", result);
				return mEManager.throwException(configException);
			}
			
		}catch(RemoteException e){
			ConfigException configException = new ConfigException
					(e.getMessage() + " in getPropertyInts", -131069);
			return mEManager.throwException(configException);
		}
		
		return 0;
	}

	@Override
	public int getPropertyStrings(int[] property_id, String[] property_value) {
		
        if(property_id == null | property_value == null){
			ConfigException configException = new ConfigException
					("Buffer argument is null in getPropertyStrings", -131071);
			return mEManager.throwException(configException);
		}
	
        int property_id_size = property_id.length;
        int property_value_size = property_value.length;
		
		try{
			int result = mService.getDefaultPropertyStrings(property_id, property_id_size, 
					property_value, property_value_size);
			
			if(result != 0){
				ConfigException configException = new ConfigException
						("While retrieving a result in getPropertyStrings", result);
				return mEManager.throwException(configException);
			}
			
		}catch(RemoteException e){
			ConfigException configException = new ConfigException
					(e.getMessage() + " in getPropertyStrings", -131069);
			return mEManager.throwException(configException);
		}
		
		return 0;
	}

	@Override
	public int getPropertyRanges(int[] property_id, int[][] property_ranges) {
		
		// Every range row is validated before any remote call, so a malformed row is rejected
		// before any earlier row is filled.
		if(property_id == null | property_ranges == null){
			ConfigException configException = new ConfigException
					("A buffer argument is null in getPropertiesRange", -131071);
			return mEManager.throwException(configException);
		}
		
		if(property_id.length != property_ranges.length){
			ConfigException configException = new ConfigException
					("Array size mismatch in getPropertiesRange", -131070);
			return mEManager.throwException(configException);
		}
		
		for(int i = 0; i< property_ranges.length; i++){
			if(property_ranges[i] == null){
				ConfigException configException = new ConfigException
						("A property_ranges argument is null in getPropertiesRange", -131071);
				return mEManager.throwException(configException);
			}
			
			// Each row must hold exactly two ints for the service to write into; for ids {5, 9}
			// the caller passes a 2x2 array such as new int[2][2].
			if(property_ranges[i].length != 2){
				ConfigException configException = new ConfigException
						("Array size mismatch for property_ranges in getPropertiesRange", -131070);
				return mEManager.throwException(configException);
			}
		}
		
		try {
			// One remote call is made per id, and the loop stops at the first nonzero result, so
			// earlier rows are already written while later rows stay as the caller left them.
			for(int i = 0; i < property_id.length; i++){
				int result = mService.getPropertyRange(property_id[i], property_ranges[i]);

				if(result != 0){
					ConfigException configException = new ConfigException
							("While retrieving ranges for properties in getPropertiesRange", result);
					return mEManager.throwException(configException);
				}
			}
		} catch (RemoteException e) {
			ConfigException configException = new ConfigException
					(e.getMessage() + " in getPropertiesRange", -131069);
			return mEManager.throwException(configException);
		}
		
		return 0;
	}

	@Override
	public int getPropertyAvailability(int[] property_id,
			boolean[] property_availability) {
		
        if(property_id == null | property_availability == null){
			ConfigException configException = new ConfigException
					("A buffer argument is null in getPropertiyAvailability", -131071);
			return mEManager.throwException(configException);
		}
		
		// Unlike getPropertyInts, the two arrays must have equal length here because exactly one
		// flag is written per id.
		if(property_id.length != property_availability.length){
			ConfigException configException = new ConfigException
					("Array size mismatch in getPropertiyAvailability", -131070);
			return mEManager.throwException(configException);
		}
		
		try {
			for(int i = 0; i < property_id.length; i++){
				// Each flag comes from a separate isPropertySupported call, so a RemoteException
				// partway through leaves earlier flags set and later ones untouched.
				property_availability[i] = mService.isPropertySupported(property_id[i]);
			}
		} catch (RemoteException e) {
			ConfigException configException = new ConfigException
					(e.getMessage() + " in getPropertyInts", -131069);
			return mEManager.throwException(configException);
		}
		
		return 0;
	}

}
