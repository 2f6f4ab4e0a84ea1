package com.android.device.configuration;

import com.android.device.ErrorManager;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>
 * This class represents general properties.
 */
public abstract class Property<T> {

	/**
	 * <p>
	 * Attribute to store the property's value.
	 */
	protected T _value;
	/**
	 * <p>
	 * Attribute to store the property's ID.
	 */
	protected int _id;
	/**
	 * <p>
	 * Attribute that indicates if the property is supported by the device.
	 */
	protected boolean _isSupported;
	/**
	 * <p>
	 * Attribute that indicates if the property has been loaded from the device.
	 */
	protected boolean _isLoaded;

	/**
	 * <p>
	 * Constructor. Sets a default values.
	 * 
	 * @param __id int that represents a property ID.
	 */
	public Property(int __id) {
		_id = __id;
		_isSupported = true;
		_isLoaded = false;
	}

	public T get() {
		return _value;
	}

	public int set(T __value) {
		_value = __value;
		return 0;
	}

	protected int setSupported(boolean __value) {
		_isSupported = __value;
		return 0;
	}

	public boolean isSupported() {
		return _isSupported;
	}

	public int getId() {
		return _id;
	}

	/**
	 * <p>
	 * Method to load a property. It retrieves available values, ranges and
	 * other info from the device and updates the local instance.
	 * 
	 * @param __getter a class that implements the PropertyGetter interface. It
	 *            allows to load values with the interface parameters.
	 */
	public int load(PropertyGetter __getter) {

		ErrorManager.EMSingleton errManager = ErrorManager.EMSingleton
					.getInstance();

		// One-element buffers let a single property use the same array-based getter calls as a
		// list.
		int[] idBuffer = new int[1];
		int[] intValueBuffer = new int[1];
		int[][] intRange = new int[1][2];
		boolean[] boolValues = new boolean[1];
		int retval;

		try {
			idBuffer[0] = getId();

			retval = __getter.getPropertyRanges(idBuffer, intRange);
			if(retval != 0)
				return errManager
						.throwException(new ConfigException("While retrieving "
								+ _id + " in load ranges", retval));
			// The range is applied before the value so that fromInt checks or clamps against the
			// device's bounds rather than the defaults.
			setRange(intRange[0]);

			retval = __getter.getPropertyInts(idBuffer, intValueBuffer);
			if(retval != 0)
				return errManager.throwException(new ConfigException(
						"While retrieving " + _id + " in load", retval));
			fromInt(intValueBuffer[0]);
			retval = __getter.getPropertyAvailability(idBuffer, boolValues);
			if(retval != 0)
				return errManager.throwException(new ConfigException(
						"While retrieving " + _id
								+ " in load availability", retval));
			setSupported(boolValues[0]);
			// Only after all three reads succeed is _isLoaded set. Any failure leaves it false, so
			// a later store queries availability again.
			_isLoaded = true;
			return retval;
		} catch(ConfigException e) {
			// An invalid property id marks the property as unsupported.
			if(e.error_number == -131068)
				setSupported(false);
			// The error is rewrapped with this property's ID, and the original error number is
			// kept.
			return errManager.throwException(new ConfigException("While retrieving " + _id
					+ " in load", e.error_number));
		}
	}

	/**
	 * <p>
	 * Method to configure only a property.
	 * 
	 * @param __editor a class that implements the PropertyEditor interface. It
	 *            allows to set values in the device with the interface
	 *            parameters.
	 */
	public int store(PropertyEditor __editor) {
		ErrorManager.EMSingleton errManager = ErrorManager.EMSingleton
					.getInstance();
			int retval;
      int[] idBuffer = new int[]{getId()};

		try {
			// If the property has not been loaded first, this method tries to
			// get the property availability.
			if(_isLoaded == false) {
						boolean[] boolBuffer = new boolean[1];
				retval = __editor.getPropertyAvailability(idBuffer, boolBuffer);
				if(retval != 0)
					return errManager.throwException(new ConfigException(
							"While configuring " + _id + " in store while"
							+ " retrieving availability", retval));
				// Availability is cached and the property is marked loaded, so later stores skip
				// this query. The value itself is not read from the device.
				_isSupported = boolBuffer[0];
				_isLoaded = true;
			}
			// An unsupported property is skipped and store still returns 0.
			if(_isSupported){
				// toInt reads _value, so a value must have been set or loaded first.
				int intValue = toInt();
				retval = __editor.setPropertyInts(idBuffer, new int[]{intValue});
				if(retval!=0)
					return errManager.throwException(new ConfigException("While configuring "
							+ _id + " in store", retval));
			}
					return 0;
		} catch(ConfigException e) {
			// An invalid property id marks the property as unsupported.
			if(e.error_number == -131068)
				setSupported(false);
          return errManager.throwException(new ConfigException("While configuring "
                + _id + " in store", e.error_number));
		}
	}

	protected abstract int fromInt(int __value);

	protected abstract int toInt();
	
	protected abstract int setRange(int[] __range);
	
	protected abstract int[] getRange();

	/**
	 * Linear scan. With duplicate IDs the first match wins, and null is returned when no property
	 * has the ID.
	 */
	public static Property findPropertybyId(ArrayList<Property> __properties,
			int __id) {
		for(Property myProperty : __properties) {
			if(myProperty.getId() == __id) {
				return myProperty;
			}
		}
		return null;
	}

	/**
	 * Method to configure a list of properties.
	 * 
	 * @param __editor a class that implements the PropertyEditor interface. It
	 *            allows to set values in the device with the interface
	 *            parameters.
	 */
	public static int storelist(PropertyEditor __editor, ArrayList __properties) {
    // Properties are split into one integer batch and one string batch, each written with a single
    // editor call. The buffers are sized for the whole list, and only their first intidSize or
    // stringidSize entries are filled.
    ArrayList<ConfigException> exception_list = null;
		int numBot = __properties.size();
		int[] idbuffer = new int[numBot];
		int[] intvaluesbuffer = new int[numBot];
		String[] stringvaluesbuffer = new String[numBot];
		int[] textidbuffer = new int[numBot];
      
      int retval;
      int intidSize = 0;
      int stringidSize = 0;
      boolean[] boolBuffer = new boolean[1];

		ErrorManager.EMSingleton errManager = ErrorManager.EMSingleton.getInstance();

		// Entries that are not Property instances are skipped. Availability is queried one
		// property at a time, and a failure there returns before any value is written.
		for(int i = 0; i < numBot; i++) {
         Object prop = __properties.get(i);
         if (prop instanceof Property) {
            Property myProperty = (Property) prop;
            
            //if the property is not loaded yet, retrieves its availability first.
            if(myProperty._isLoaded == false) {
            
               //Verify the property's availability and store internally.
                  retval = __editor
                        .getPropertyAvailability(new int[]{myProperty._id}, boolBuffer);
               if(retval != 0)
                  return errManager.throwException(new ConfigException(
                                                                       "While configuring " + myProperty._id + " in storelist while retrieving availability", retval));
               
               myProperty._isSupported = boolBuffer[0];
               myProperty._isLoaded = true;
            }
            if(myProperty._isSupported) {
            
               Class propClass = myProperty.getClass();
               // This is an exact class match, so a subclass of TextProperty goes into the integer
               // batch.
               if(TextProperty.class == propClass) {
                  TextProperty tProperty = (TextProperty) myProperty;
                  stringvaluesbuffer[stringidSize] = (String) tProperty._value;
                  textidbuffer[stringidSize] = myProperty.getId();
                  stringidSize++;
               } else {
                  idbuffer[intidSize] = myProperty.getId();
                  intvaluesbuffer[intidSize] = myProperty.toInt();
                  intidSize++;
               }
            }
         }
		}
		
    if(intidSize > 0) {
       // Only the filled entries are copied, so the editor receives arrays whose length equals the
       // batch size.
       int[] finalidbuffer = new int[intidSize];
       int[] finalvaluesbuffer = new int[intidSize];
       for(int i = 0; i < intidSize; i++) {
          finalidbuffer[i] = idbuffer[i];
          finalvaluesbuffer[i] = intvaluesbuffer[i];
       }
       // A failure in the integer batch is collected instead of returned, so the string batch is
       // still attempted.
       try {
          retval = __editor.setPropertyInts(finalidbuffer, finalvaluesbuffer);
          if(retval != 0) {
             return errManager.throwException(new ConfigException(
                                                                  "While configuring in storelist", retval));
          }
       } catch(ConfigException e) {
          // For an invalid-ID error, every ID listed in the exception marks its matching property
          // unsupported.
          if(e.error_number == -131068) {
            //if property id is invalid, mark invalid in the property list.
             int invalidLen = e.bad_id_length;
             for(int i = 0; i < invalidLen; i++) {
                Property badProp = findPropertybyId(__properties,e.bad_id_buffer[i]);
                badProp.setSupported( false);
             }
          }
          exception_list = new ArrayList<ConfigException>();
          exception_list.add(e);
       }
    }
		if(stringidSize > 0) {
         String[] finaltextvaluesbuffer = new String[stringidSize];
         int[] finaltextidbuffer = new int[stringidSize];
         for(int i = 0; i < stringidSize; i++) {
            finaltextvaluesbuffer[i] = stringvaluesbuffer[i];
            finaltextidbuffer[i] = textidbuffer[i];
         }
			try {
				   retval = __editor.setPropertyStrings(finaltextidbuffer, finaltextvaluesbuffer);
               if(retval != 0)
                  return errManager.throwException(new ConfigException(
                                                                       "While configuring in storelist", retval));
			} catch(ConfigException e) {
            if(e.error_number == -131068) {
               int invalidLen = e.bad_id_length;
               for(int i = 0; i < invalidLen; i++) {
                  if(findPropertybyId(__properties, e.bad_id_buffer[i]) != null)
                     findPropertybyId(__properties, e.bad_id_buffer[i]).setSupported(false);
               }
            }
            if (exception_list == null)
               exception_list = new ArrayList<ConfigException>();
            exception_list.add(e);
			}
		}

      // Collected errors are joined into one message with error number -2, so when both batches
      // fail, both messages appear.
      if(exception_list != null){
         String errors = "";
         int errortype = 0;
         if(!exception_list.isEmpty()) { // concatenate the errors for throwing
            Iterator i = exception_list.iterator();
            while( i.hasNext() )
            {
               errors = errors + ((ConfigException)i.next()).getMessage();
            }
            errortype = -2;
         }
         return errManager.throwException(new ConfigException("while storing " + errors + " in storelist", errortype));
      }
		return 0;
	}

	/**
	 * Method to load a list of properties from the device. This is more
	 * efficient than load every property by itself.
	 * 
	 * @param __getter a class that implements the PropertyGetter interface. It
	 *            allows to load values with the interface parameters.
	 */
	public static int loadlist(PropertyGetter __getter, ArrayList __properties) {
		// The list is partitioned the same way as in storelist. Null entries and entries that are
		// not Property instances are skipped.
		ArrayList<ConfigException> exception_list = null;
		int intidSize = 0;
		int stringidSize = 0;
		int numBot = __properties.size();
		int[] idbuffer = new int[numBot];
		int[] textidbuffer = new int[numBot];
      
		ErrorManager.EMSingleton errManager = ErrorManager.EMSingleton
				.getInstance();
		
		for(int i = 0; i < numBot; i++) {
         Object prop = __properties.get( i);
         if (prop != null && prop instanceof Property){
            Property myProperty = (Property) prop;
            Class propClass = myProperty.getClass();
            if(TextProperty.class == propClass) {
               TextProperty tProperty = (TextProperty) myProperty;
               textidbuffer[stringidSize] = myProperty.getId();
               stringidSize++;
            } else {
               idbuffer[intidSize] = myProperty.getId();
               intidSize++;
            }
         }
		}

		if(intidSize > 0) {
			int i;
         int retval;
			int[] rangesbuffer = new int[intidSize];
			int[][] valueRanges = (int[][]) Array.newInstance(int.class, intidSize, 2);
         boolean[] boolBuffer =  new boolean[intidSize];

			int[] finalidbuffer = new int[intidSize];
			for(i = 0; i < intidSize; i++) {
				finalidbuffer[i] = idbuffer[i];
			}
			try {
				// rangesbuffer receives the current values, one per ID in finalidbuffer order.
				retval = __getter.getPropertyInts(finalidbuffer, rangesbuffer);
				if(retval != 0)
					return errManager.throwException(new ConfigException(
							"While retrieving a value in loadlist", retval));
            retval = __getter.getPropertyRanges(finalidbuffer, valueRanges);
					if(retval != 0)
					   return errManager.throwException(new ConfigException(
						"While retrieving a value in loadlist for ranges", retval));
            retval = __getter.getPropertyAvailability(finalidbuffer, boolBuffer);
               if(retval != 0)
                  return errManager.throwException(new ConfigException(
                                                                       "While retrieving a value in loadlist for availability", retval));
					// Results are applied only after all three batched reads succeed, so any
					// failure leaves every integer property unloaded. Row i belongs to
					// idbuffer[i]; with duplicate IDs only the first matching property is updated.
					for(i = 0; i < intidSize; i++) {
                  Property myProperty = findPropertybyId(__properties,idbuffer[i]);
                  // The range is applied before the value, as in load.
                  myProperty.setRange(valueRanges[i]);
                  myProperty.fromInt(rangesbuffer[i]);
                  myProperty.setSupported( boolBuffer[i]);
						myProperty._isLoaded = true;
					}
         } catch(ConfigException e) {
            if(e.error_number == -131068) {
               //if property id is invalid, mark invalid in the property list.
               int invalidLen = e.bad_id_length;
               for(i = 0; i < invalidLen; i++) {
                  Property badProp = findPropertybyId(__properties,e.bad_id_buffer[i]);
                  badProp.setSupported( false);
               }
            }
            exception_list = new ArrayList<ConfigException>();
            exception_list.add(e);
         }
		}
		
		if(stringidSize > 0) {
			int i;
         int retval;
			String[] stringbuffer = new String[stringidSize];
			boolean[] boolBuffer =  new boolean[stringidSize];
			int[] finaltextidbuffer = new int[stringidSize];
			for(i = 0; i < stringidSize; i++) {
				finaltextidbuffer[i] = textidbuffer[i];
			}
			try {
            retval = __getter.getPropertyStrings(finaltextidbuffer,stringbuffer);
				if(retval != 0)
					return errManager.throwException(new ConfigException(
							"While retrieving a value in loadlist", retval));
            
            retval = __getter.getPropertyAvailability(finaltextidbuffer, boolBuffer);
					if(retval != 0)
						return errManager.throwException(new ConfigException(
                                                                             "While retrieving a value in loadlist for availability", retval));
					for(i = 0; i < stringidSize; i++) {
                  Property myProperty = findPropertybyId(__properties,textidbuffer[i]);
                  myProperty.set(stringbuffer[i]);
                  // No ranges are fetched for strings, so null is passed as the range.
                  myProperty.setRange(null);
                  myProperty.setSupported( boolBuffer[i]);
						myProperty._isLoaded = true;
					}
				} catch(ConfigException e) {
					if(e.error_number == -131068) {
               //if property id is invalid, mark invalid in the property list.
						int invalidLen = e.bad_id_length;
						for(i = 0; i < invalidLen; i++) {
                     Property badProp = findPropertybyId(__properties,e.bad_id_buffer[i]);
                     badProp.setSupported( false);
						}
					}
					if (exception_list == null)
						exception_list = new ArrayList<ConfigException>();
					exception_list.add(e);
				}
		}
		if(exception_list != null) {
			String errors = "";
			for(ConfigException ce : exception_list)
				errors = errors + ce.getMessage();
			return errManager.throwException(new ConfigException("while loading " + errors + " in loadlist", -2));
		}
		return 0;
	}
}
