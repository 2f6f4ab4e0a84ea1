/*
 * Front end to the remote key remapping service, which the constructor looks up once by name. Each
 * method forwards a virtual scan code taken from a VScanEntry to that service. A RemoteException
 * becomes a DeviceException with code -196605, passed to the shared error manager; int methods
 * return the manager's result, while lookups return null or false after reporting. Service results
 * are converted from KMEntry pairs into VScanEntry and KeyCodeEntry objects. ExtraVScanCodes
 * supplies readable names for scan codes.
 */
package com.android.device.input;

import android.content.Intent;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.android.definitions.ScanCode;
import com.android.device.DeviceException;
import com.android.device.ErrorManager;
import com.android.interfaces.device.IKeyRemapManager;
import com.android.interfaces.device.input.KMEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KeyboardManager
{

	/**
	 * Filled through an instance initializer on an anonymous subclass; keys are scan codes and
	 * values their display names, read with get.
	 */
	public static final SparseArray<String> ExtraVScanCodes = new SparseArray<String>()
	{
		{
			append(310, "LEFT TRIGGER");
			append(311, "RIGHT TRIGGER");
			append(314, "PISTOL TRIGGER");
			append(315, "FRONT TRIGGER");
			append(304, "AUTOSCAN TRIGGER");

			append(28, "RIGHT ENTER");
			append(96, "LEFT ENTER");

			append(55, "ASTERISK");
			append(78, "PLUS");
			append(179, "LEFT PAREN");
			append(180, "RIGHT PAREN");

			append(99, "PRINT SCREEN");

			append(256, "LESS THAN");
			append(257, "GREATER THAN");
			append(258, "EXCLAMATION MARK");
			append(259, "CARET");
			append(260, "AMPERSAND");
			append(262, "UNDERSCORE");
			append(263, "COLON");
			append(264, "DOUBLE QUOTE");
			append(265, "PERCENT");
			append(266, "VERTICAL BAR");
			append(267, "TILDE");

			append(268, "SHIFT TAB");

			append(269, "ATTN");
			append(270, "FIELD EXIT");
			append(271, "SYMB");

			append(306, "RESET"); 
			append(312, "FIELD PREVIOUS");
			append(313, "FIELD NEXT");

			append(317, "CIRCLE LEFT");
			append(318, "CIRCLE RIGHT");

			append(512, "AT");
			append(523, "POUND");
		}
	};

    /**
     * Adds nothing to ScanCode, and as a non-static inner class it can only be created through a
     * KeyboardManager instance.
     */
    public class VScanCode extends ScanCode
    {
        
    }

	private ErrorManager.EMSingleton mEManager;

	public KeyboardManager()
	{
		try
		{
			this.mKeyRemapManager = IKeyRemapManager.Stub.asInterface(ServiceManager.getService("keboard_remap"));
			// The -196607 exception is caught just below and rethrown with only its message plus a
			// suffix, so callers never see that code.
			if (mKeyRemapManager == null)
			{
				throw new DeviceException("null reference", -196607);
			}

			// Reached only once the service is found; every method relies on both fields.
			mEManager = ErrorManager.EMSingleton.getInstance();
		}
		catch (Exception e)
		{
			throw new DeviceException(e.getMessage() + " in KeyboardManager constructor");
		}
	}

	public int mapKeyCode(VScanEntry scancode, KeyCodeEntry keyCode)
	{
		try
		{
			// The second argument is always 0 here, as in getKeyCode and clearMapping; only the
			// intent calls pass a caller-chosen mode.
			this.mKeyRemapManager.mapKeyCode(scancode.getVScanCode(), 0, keyCode.getKeyCode(), keyCode.getMetaState());
			return 0 ;
		}
		catch (RemoteException ex)
		{
			return mEManager.throwException(new DeviceException(ex.getMessage() + " in mapKeyCode", -196605));
		}
	}

	public KeyCodeEntry getKeyCode(VScanEntry scancode)
	{
		KeyCodeEntry code = null;
		try
		{
			int[] value = this.mKeyRemapManager.getKeyCode(scancode.getVScanCode(), 0);
			// The service answers with a two-element array [keyCode, metaState]; any other shape
			// gives null.
			if ((value != null) && (value.length == 2))
			{
				// A negative key code also gives null, so a key disabled with -2 reads back as
				// having no key code.
				if (value[0] >= 0)
					code = new KeyCodeEntry(value[0], value[1]);
			}
			return code;
		}
		catch (RemoteException ex)
		{
			this.mEManager.throwException(new DeviceException(ex.getMessage() + " in getKeyCode", -196605));
		}
		return null;
	}

	public int mapIntent(VScanEntry scancode, Intent it, int mode)
	{
		try
		{
			this.mKeyRemapManager.mapIntent(scancode.getVScanCode(), mode, it);
			return 0 ;
		}
		catch (RemoteException ex)
		{
			return mEManager.throwException(new DeviceException(ex.getMessage() + " in mapIntent", -196605));
		}
	}

	public Intent getIntent(VScanEntry scancode, int mode)
	{
		try
		{
			return this.mKeyRemapManager.getIntent(scancode.getVScanCode(), mode);
		}
		catch (RemoteException ex)
		{
			this.mEManager.throwException(new DeviceException(ex.getMessage() + " in getIntent", -196605));
		}
		return null;
	}

	public int clearAllMappings()
	{
		try
		{
			this.mKeyRemapManager.clearAll();
			return 0 ;
		}
		catch (RemoteException ex)
		{
			return mEManager.throwException(new DeviceException(ex.getMessage() + " in clearAllMappings", -196605));
		}
	}

	public int clearMapping(VScanEntry scancode)
	{
		try
		{
			this.mKeyRemapManager.clearEntry(scancode.getVScanCode(), 0);
			return 0 ;
		}
		catch (RemoteException ex)
		{
			return mEManager.throwException(new DeviceException(ex.getMessage() + " in clearMapping", -196605));
		}
	}

	public Map<VScanEntry, KeyCodeEntry> getMappedKeyCodes()
	{
		try
		{
			Map ret = this.mKeyRemapManager.getMappedKeyCodes();
			// Any result that is not a HashMap, including other Map types, gives null.
			if ((ret == null) || (!(ret instanceof HashMap)))
				return null;

			HashMap<VScanEntry, KeyCodeEntry> result = null;
			// For an empty map, result stays null and the loop does not run, so null is returned
			// both for no mappings and for failure.
			if (ret.size() > 0)
				result = new HashMap<VScanEntry, KeyCodeEntry>();

			Set<Map.Entry<KMEntry, KMEntry>> set = ((HashMap<KMEntry, KMEntry>) ret).entrySet();

			for (Map.Entry<KMEntry, KMEntry> entry : set)
			{
				result.put(new VScanEntry((entry.getKey()).getCode()), new KeyCodeEntry((entry.getValue()).getCode(), entry.getValue().getMetaCode()));
			}
			return result;
		}
		catch (Exception ex)
		{
			// Catches every exception, including a ClassCastException from an entry of an
			// unexpected type, and reports it the same way.
			this.mEManager.throwException(new DeviceException(ex.getMessage() + " in getMappedKeyCodes", -196605));
		}
		return null;
	}

	public Map<VScanEntry, Intent> getMappedIntents()
	{
		try
		{
			Map value = this.mKeyRemapManager.getMappedIntents();
			if ((value == null) || (!(value instanceof HashMap)))
				return null;

			HashMap<VScanEntry, Intent> result = null;
			// As above, an empty map yields null.
			if (value.size() > 0)
				result = new HashMap<VScanEntry, Intent>();

			Set<Map.Entry<KMEntry, Intent>> set = ((HashMap<KMEntry, Intent>) value).entrySet();

			for (Map.Entry<KMEntry, Intent> entry : set)
			{
				result.put(new VScanEntry((entry.getKey()).getCode()), entry.getValue());
			}
			return result;
		}
		catch (Exception ex)
		{
			this.mEManager.throwException(new DeviceException(ex.getMessage() + " in getMappedIntents", -196605));
		}
		return null;
	}

    public int disableKey(VScanEntry scancode, boolean disabled)
    {
        // Disabling is stored as a key-code mapping of -2 with meta 0, through the same service
        // call as a remap.
        if (disabled)
        {
           try
            {
                // key code -2 marks the key as disabled
                this.mKeyRemapManager.mapKeyCode(scancode.getVScanCode(), 0, -2, 0);
                return 0 ;
            }
            catch (RemoteException ex)
            {
                return mEManager.throwException(new DeviceException(ex.getMessage() + " in disableKey", -196605));
            }            
        }
        else
        {
            // Re-enabling goes through clearMapping, which clears the scan code's entry rather
            // than only the -2 marker.
            return clearMapping(scancode) ;
        }
    }

    public boolean isKeyDisabled(VScanEntry scancode)
    {
        try
        {
            return this.mKeyRemapManager.isKeyDisabled(scancode.getVScanCode());
        }
        catch (RemoteException ex)
        {
            mEManager.throwException(new DeviceException(ex.getMessage() + " in isKeyDisabled", -196605));
        }
        // False is also returned when the call failed.
        return false ;
    }

    public void disableInterception(boolean disabled)
    {
        try
        {
            this.mKeyRemapManager.disableInterception(disabled);
        }
        catch (RemoteException ex)
        {
            // The failure message uses the suffix " isInputLocked".
            mEManager.throwException(new DeviceException(ex.getMessage() + " isInputLocked", -196605));
        }
    }
	
	/**
	 * @param metaState
	 * @return String alphanumeric name for the bitwise union
	 * @see android.view.KeyEvent
	 */
	public String metaStateToString(int metaState){
		return KeyEvent.metaStateToString(metaState);
	}

	
	/**
	 * Unlike the other lookups, this takes a key code and meta state rather than a scan code,
	 * catches every exception, and returns false on failure.
	 */
	public boolean isMapped(int keyCode,int metaState){
		boolean bRet=false;
		try
		{
			bRet = this.mKeyRemapManager.isMapped(keyCode, metaState);
		}
		catch (Exception ex)
		{
			this.mEManager.throwException(new DeviceException(ex.getMessage() + " in isMapped", -196605));
		}
		return bRet;
	}
	
	
	/**
	 * @return scan code of the barcode key
	 */
	public int getKeyEventBarcode(){
		// A fixed value, not read from the service.
		return 293;
	}
	
	/**
	 * Set once in the constructor and never null afterwards, since construction throws otherwise;
	 * every remapping call goes through it.
	 */
	private IKeyRemapManager mKeyRemapManager;

}
