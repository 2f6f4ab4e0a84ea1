/*
 * Gives an app a way to switch the scanner on or off, trigger a scan and read or change settings
 * such as vibration, sound, auto input and lights, all through the call interface of a system
 * content provider. The constructor picks one of two provider authorities from a system property.
 * Each operation sends a method name string and an argument Bundle to that provider, then reads
 * the reply Bundle under a matching key. For the "zebra" provider, some settings map booleans to
 * ints. When no provider is found, getters fall back to defaults.
 */
package com.action.actionscaner;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

/**
 * Holds the resolver and the chosen scanner type, and every call depends on both. Methods that
 * switch on the type behave the same way: a type other than "hsm" or "zebra" matches no case.
 * Getters then return their default (false or an empty string) and setters do nothing. Methods
 * without a switch always talk to the first authority, whatever the type.
 */
public class ActionScannerApi27 {
	/**
	 * Log tag used for every provider lookup message in this class.
	 */
	private static final String TAG = "ActScaner";
	/**
	 * Each constant below is sent as the method argument of ContentResolver.call, and most are
	 * reused as the Bundle key for the argument or the reply value. The provider must use exactly
	 * these spellings, including "scaner", or the call finds no match.
	 */
	private static final String IS_VIBRATOR = "is_vibrator";
	private static final String SET_VIBRATOR = "set_vibrator";
	private static final String GET_PLAY_SOUND = "get_play_sound";
	private static final String SET_PLAY_SOUND = "set_play_sound";
	private static final String IS_AUTO_JUMP = "is_auto_jump";
	private static final String SET_AUTO_JUMP = "set_auto_jump";
	private static final String IS_UNINTERRUPTED = "is_uninterrupted";
	private static final String SET_UNINTERRUPTED = "set_uninterrupted";
	private static final String SET_UNINTERRUPTED_TIME = "set_uninterrupted_time";
	private static final String GET_LIGHTS_MODE = "get_lights_mode";
	private static final String SET_LIGHTS_MODE = "set_lights_mode";
	private static final String GET_SCANER_ALL_PARAMETER = "get_scaner_all_parameter";
	private static final String SET_SCANER_ALL_PARAMETER = "set_scaner_all_parameter";
	private static final String GET_SCANER_PARAMETER = "get_scaner_parameter";
	private static final String SET_SCANER_PARAMETER = "set_scaner_parameter";
	private static final String GET_SCANER_INFO = "get_scaner_info";
	private static final String SCANER_ABOUT = "scaner_about";
	private static final String IS_ENABLE_SCANER = "is_enable_scaner";
	private static final String SET_ENABLE_SCANER = "set_enable_scaner";

	/**
	 * Only the "hsm" branch of isPlaySound sends this read key; the "zebra" branch sends
	 * GET_PLAY_SOUND and reads an int.
	 */
	private static final String IS_PLAY_SOUND = "is_play_sound";
	private static final String IS_AUTO_INPUT = "is_auto_input";
	private static final String SET_AUTO_INPUT = "set_auto_input";
	private static final String CUSTOM_SCAN = "custom_scan";
	private static final String CUSTOM_STOP_LONGLIGHT = "custom_stop_longlight";
	/**
	 * Key under which setScanerParameter stores the value itself, typed as boolean or String
	 * depending on IS_BOOL.
	 */
	private static final String CUSTOM_VALUE_KEY = "custom-value-key";
	/**
	 * Boolean flag telling the provider which type to read under CUSTOM_VALUE_KEY.
	 */
	private static final String IS_BOOL = "is_bool";

	/**
	 * Used only for "zebra", where auto input is expressed as a scan data output mode int rather
	 * than a boolean.
	 */
	private static final String GET_SCAN_DATA_OUTPUT = "get_scan_data_output";
	private static final String SET_SCAN_DATA_OUTPUT = "set_scan_data_output";

	/**
	 * Authority of the default "hsm" provider; also used by every method that has no type switch.
	 */
	private static final Uri ACTION_SCAN_URI = Uri
			.parse("content://com.action.actionscaner.scanerprovider");
	/**
	 * Authority used only when the vendor property selects "zebra".
	 */
	private static final Uri ACTION_SCAN_URI_ZEBRA = Uri
			.parse("content://com.action.zebrascaner.zebrascanerprovider");

	private Context mContext;
	/**
	 * Cached resolver; each method re-fetches it from the context if it is null before use.
	 */
	private ContentResolver resolver = null;
	/**
	 * Either "hsm", "zebra" or whatever other value the system property holds, fixed for the life
	 * of this object.
	 */
	private String scannerType = null;

	/**
	 * The context is kept so the resolver can be fetched again later. The vendor is read once
	 * here, so a property change needs a new instance to take effect.
	 */
	public ActionScannerApi27(Context context) {
		mContext = context;
		resolver = mContext.getContentResolver();

		// SystemProperties.get returns the given default "hsm" when the property is unset, so
		// scannerType is non-null after this line.
		scannerType = SystemProperties.get("persist.camera.scanner.vendor", "hsm");
		// A property that is set but empty is also mapped to "hsm". Example: a value of "" becomes
		// "hsm", while "zebra" is kept as is.
		if (scannerType.equals("") || scannerType == null) {
			scannerType = "hsm";
		}
		Log.e(TAG, "scannerType = " + scannerType);
	}

	/**
	 * Asks the selected provider whether the scanner is enabled. It returns false when the
	 * provider is absent, when the reply is null, or when the reply lacks the key.
	 */
	public boolean isEnableScaner() {
		boolean ret = false;
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		Bundle callArgs = new Bundle();

		// Java switch on a String compares with equals, so matching is case sensitive: "Zebra"
		// falls through both cases and the result stays false.
		switch (scannerType) {
		case "hsm":
			// acquireContentProviderClient returns null when no provider is registered for the
			// authority. The client only tests that the provider exists; the request itself goes
			// through the resolver.
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				// The method name doubles as the reply key, so the provider must answer under
				// IS_ENABLE_SCANER for the value to be read.
				Bundle bundle = resolver.call(ACTION_SCAN_URI,
						IS_ENABLE_SCANER, null, callArgs);
				if (bundle != null) {
					ret = bundle.getBoolean(IS_ENABLE_SCANER, false);
				}
				// Returns the reference taken by acquireContentProviderClient once the reply has
				// been read.
				resolverHsm.release();
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				Bundle zebrabundle = resolver.call(ACTION_SCAN_URI_ZEBRA,
						IS_ENABLE_SCANER, null, callArgs);
				if (zebrabundle != null) {
					ret = zebrabundle.getBoolean(IS_ENABLE_SCANER, false);
				}
				resolverZebra.release();
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
		return ret;
	}

	/**
	 * Sends the enable flag to the selected provider under the same key as the method name.
	 * Nothing is returned, so a missing provider only shows in the debug log.
	 */
	public void setEnableScaner(boolean enable) {
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				// The argument is put only after the provider is found, so the Bundle stays empty
				// when nothing will be sent.
				callArgs.putBoolean(SET_ENABLE_SCANER, enable);
				resolver.call(ACTION_SCAN_URI, SET_ENABLE_SCANER, null,
						callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				callArgs.putBoolean(SET_ENABLE_SCANER, enable);
				resolver.call(ACTION_SCAN_URI_ZEBRA, SET_ENABLE_SCANER, null,
						callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
	}

	/**
	 * Reads the vibration setting with the same pattern as isEnableScaner. It returns false on a
	 * missing provider, a null reply or a missing key.
	 */
	public boolean isVibrator() {
		boolean ret = false;
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				Bundle bundle = resolver.call(ACTION_SCAN_URI, IS_VIBRATOR,
						null, callArgs);
				if (bundle != null) {
					ret = bundle.getBoolean(IS_VIBRATOR, false);
				}
				resolverHsm.release();
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				Bundle zebrabundle = resolver.call(ACTION_SCAN_URI_ZEBRA,
						IS_VIBRATOR, null, callArgs);
				if (zebrabundle != null) {
					ret = zebrabundle.getBoolean(IS_VIBRATOR, false);
				}
				resolverZebra.release();
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
		return ret;
	}

	/**
	 * Writes the vibration flag as a boolean for both scanner types.
	 */
	public void setVibrator(boolean enable) {
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				callArgs.putBoolean(SET_VIBRATOR, enable);
				resolver.call(ACTION_SCAN_URI, SET_VIBRATOR, null, callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				callArgs.putBoolean(SET_VIBRATOR, enable);
				resolver.call(ACTION_SCAN_URI_ZEBRA, SET_VIBRATOR, null,
						callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
	}

	/**
	 * Reads the sound setting. "hsm" answers with a boolean under IS_PLAY_SOUND, while "zebra" is
	 * asked with GET_PLAY_SOUND and answers with an int.
	 */
	public boolean isPlaySound() {
		boolean ret = false;
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				Bundle bundle = resolver.call(ACTION_SCAN_URI, IS_PLAY_SOUND,
						null, callArgs);
				if (bundle != null) {
					ret = bundle.getBoolean(IS_PLAY_SOUND, false);
				}
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				// The zebra provider is queried with the get key, not the is key, and the reply is
				// read under that same get key.
				Bundle zebrabundle = resolver.call(ACTION_SCAN_URI_ZEBRA,
						GET_PLAY_SOUND, null, callArgs);
				if (zebrabundle != null) {
					// Any nonzero int counts as sound on. Example: setPlaySound(true) writes 2,
					// which reads back as true; 0 reads back as false.
					ret = zebrabundle.getInt(GET_PLAY_SOUND, 0) != 0 ? true
							: false;
				}
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
		return ret;
	}

	/**
	 * Writes the sound setting. "hsm" takes a boolean, while "zebra" takes an int chosen by the
	 * branch below.
	 */
	public void setPlaySound(boolean enable) {
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				callArgs.putBoolean(SET_PLAY_SOUND, enable);
				resolver.call(ACTION_SCAN_URI, SET_PLAY_SOUND, null, callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				// Zebra encodes on as 2 and off as 0, and isPlaySound treats any nonzero value as
				// on, so the pair round trips.
				if (enable) {
					callArgs.putInt(SET_PLAY_SOUND, 2);
				} else {
					callArgs.putInt(SET_PLAY_SOUND, 0);
				}
				resolver.call(ACTION_SCAN_URI_ZEBRA, SET_PLAY_SOUND, null,
						callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
	}

	/**
	 * Reads the auto input setting. "hsm" answers with a boolean; "zebra" answers with an output
	 * mode int, where only 0 means auto input.
	 */
	public boolean isAutoInput() {
		boolean ret = false;
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				Bundle bundle = resolver.call(ACTION_SCAN_URI, IS_AUTO_INPUT,
						null, callArgs);
				if (bundle != null) {
					ret = bundle.getBoolean(IS_AUTO_INPUT, false);
				}
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				// Zebra has no boolean auto input key, so the data output mode is fetched instead.
				Bundle zebrabundle = resolver.call(ACTION_SCAN_URI_ZEBRA,
						GET_SCAN_DATA_OUTPUT, null, callArgs);
				if (zebrabundle != null) {
					// True only for mode 0. Example: mode 3, written by setAutoInput(false), reads
					// as false, and so does any other nonzero mode.
					ret = zebrabundle.getInt(GET_SCAN_DATA_OUTPUT, 0) == 0 ? true
							: false;
				}
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
		return ret;
	}

	/**
	 * Sets auto input. "hsm" receives the boolean directly; "zebra" receives a data output mode
	 * under SET_SCAN_DATA_OUTPUT.
	 */
	public void setAutoInput(boolean enable) {
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				callArgs.putBoolean(SET_AUTO_INPUT, enable);
				resolver.call(ACTION_SCAN_URI, SET_AUTO_INPUT, null, callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				// Enabling selects mode 0 and disabling selects mode 3, which matches the == 0
				// test in isAutoInput.
				if (enable) {
					callArgs.putInt(SET_SCAN_DATA_OUTPUT, 0);
				} else {
					callArgs.putInt(SET_SCAN_DATA_OUTPUT, 3);
				}
				resolver.call(ACTION_SCAN_URI_ZEBRA, SET_SCAN_DATA_OUTPUT, null,
						callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
	}

	/**
	 * Always asks the "hsm" authority, whatever scannerType holds, so on a "zebra" device it
	 * returns false unless that provider is also installed.
	 */
	public boolean isAutoJump() {
		boolean bool = false;

		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		ContentProviderClient resolverHsm = resolver
				.acquireContentProviderClient(ACTION_SCAN_URI);
		if (resolverHsm != null) {
			Log.d(TAG, "find provider " + ACTION_SCAN_URI);
			Bundle callArgs = new Bundle();
			// The reply is read under the same key that names the method.
			Bundle bundle = resolver
					.call(ACTION_SCAN_URI, IS_AUTO_JUMP, null, callArgs);
			resolverHsm.release();
			if (bundle != null) {
				bool = bundle.getBoolean(IS_AUTO_JUMP, false);
			}
		} else {
			Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
		}
		return bool;
	}

	/**
	 * Writes the auto jump flag to the "hsm" authority only, with no type switch.
	 */
	public void setAutoJump(boolean enable) {
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}

		ContentProviderClient resolverHsm = resolver
				.acquireContentProviderClient(ACTION_SCAN_URI);
		if (resolverHsm != null) {
			Log.d(TAG, "find provider " + ACTION_SCAN_URI);
			Bundle callArgs = new Bundle();
			callArgs.putBoolean(SET_AUTO_JUMP, enable);
			resolver.call(ACTION_SCAN_URI, SET_AUTO_JUMP, null, callArgs);
		} else {
			Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
		}
	}

	/**
	 * Reads continuous scan mode as a boolean under the same key for both scanner types. It
	 * returns false when nothing answers.
	 */
	public boolean isUninterrupted() {
		boolean ret = false;
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				Bundle bundle = resolver.call(ACTION_SCAN_URI,
						IS_UNINTERRUPTED, null, callArgs);
				if (bundle != null) {
					ret = bundle.getBoolean(IS_UNINTERRUPTED, false);
				}
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				Bundle zebrabundle = resolver.call(ACTION_SCAN_URI_ZEBRA,
						IS_UNINTERRUPTED, null, callArgs);
				if (zebrabundle != null) {
					ret = zebrabundle.getBoolean(IS_UNINTERRUPTED, false);
				}
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
		return ret;
	}

	/**
	 * Writes continuous scan mode as a boolean; both providers take the same key and type.
	 */
	public void setUninterrupted(boolean uninterrupted) {
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				callArgs.putBoolean(SET_UNINTERRUPTED, uninterrupted);
				resolver.call(ACTION_SCAN_URI, SET_UNINTERRUPTED, null,
						callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				callArgs.putBoolean(SET_UNINTERRUPTED, uninterrupted);
				resolver.call(ACTION_SCAN_URI_ZEBRA, SET_UNINTERRUPTED, null,
						callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
	}

	/**
	 * 设置连续扫描时长, 负数时不做处理.
	 */
	public void setUninterruptedTime(int time) {
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}

		// Negative durations return before any Bundle is built or provider contacted; zero is
		// still sent.
		if (time < 0) {
			return;
		}

		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				// The duration goes through unchanged as an int, and its unit is left to the
				// provider.
				callArgs.putInt(SET_UNINTERRUPTED_TIME, time);
				resolver.call(ACTION_SCAN_URI, SET_UNINTERRUPTED_TIME, null,
						callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				callArgs.putInt(SET_UNINTERRUPTED_TIME, time);
				resolver.call(ACTION_SCAN_URI_ZEBRA, SET_UNINTERRUPTED_TIME, null,
						callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
	}

	/**
	 * 获取补光模式.
	 * 
	 * @return 找不到服务时返回3
	 */
	public int getLightsMode() {
		// Both locals start at 3, so the result is 3 when the provider is missing, when the reply
		// is null, or when the reply lacks the key.
		int ret = 3;
		int bundle = 3;
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		ContentProviderClient resolverHsm = resolver
				.acquireContentProviderClient(ACTION_SCAN_URI);
		if (resolverHsm != null) {
			Log.d(TAG, "find provider " + ACTION_SCAN_URI);
			Bundle callArgs = new Bundle();
			Bundle bundleTempt = resolver.call(ACTION_SCAN_URI, GET_LIGHTS_MODE,
					null, callArgs);
			resolverHsm.release();
			if (bundleTempt != null) {
				// getInt falls back to 3 if the provider's reply has no GET_LIGHTS_MODE entry.
				bundle = bundleTempt.getInt(GET_LIGHTS_MODE, 3);
			}
			ret = bundle;
		} else {
			Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
		}
		return ret;
	}

	/**
	 * 设置补光模式.
	 */
	public void setLightsMode(int type) {
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}

		ContentProviderClient resolverHsm = resolver
				.acquireContentProviderClient(ACTION_SCAN_URI);
		if (resolverHsm != null) {
			Log.d(TAG, "find provider " + ACTION_SCAN_URI);
			Bundle callArgs = new Bundle();
			// The mode int is passed through unchecked; valid values are defined by the provider.
			callArgs.putInt(SET_LIGHTS_MODE, type);
			resolver.call(ACTION_SCAN_URI, SET_LIGHTS_MODE, null, callArgs);
		} else {
			Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
		}
	}

	/**
	 * 得到扫描机所有的参数.
	 */
	public Bundle getScanerAllParameter() {
		// Stays null when the provider is absent, and the provider's reply is returned as is, so
		// callers must handle null.
		Bundle bundle = null;
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}

		ContentProviderClient resolverHsm = resolver
				.acquireContentProviderClient(ACTION_SCAN_URI);
		if (resolverHsm != null) {
			Log.d(TAG, "find provider " + ACTION_SCAN_URI);
			Bundle callArgs = new Bundle();
			// Only the "hsm" authority is queried, regardless of scannerType.
			bundle = resolver.call(ACTION_SCAN_URI, GET_SCANER_ALL_PARAMETER,
					null, callArgs);
		} else {
			Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
		}
		return bundle;
	}

	/**
	 * 设置扫描机所有参数.
	 */
	public void setScanerAllParameter(Bundle bundle) {
		// A null Bundle is ignored before any provider lookup.
		if (bundle == null) {
			return;
		}
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		ContentProviderClient resolverHsm = resolver
				.acquireContentProviderClient(ACTION_SCAN_URI);
		if (resolverHsm != null) {
			Log.d(TAG, "find provider " + ACTION_SCAN_URI);
			// The caller's Bundle is sent as the argument itself, so its keys must be the ones the
			// provider expects.
			resolver.call(ACTION_SCAN_URI, SET_SCANER_ALL_PARAMETER, null,
					bundle);
		} else {
			Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
		}
	}

	/**
	 * 通过关键字得到扫描机的相应参数.
	 */
	public Object getScanerParameter(String name) {
		// Returns whatever object the provider stores under GET_SCANER_PARAMETER, or null; the
		// caller must cast it to the right type.
		Object o = null;
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		ContentProviderClient resolverHsm = resolver
				.acquireContentProviderClient(ACTION_SCAN_URI);
		if (resolverHsm != null) {
			Log.d(TAG, "find provider " + ACTION_SCAN_URI);
			Bundle callArgs = new Bundle();
			// The parameter name is sent under the same key that names the method, and the reply
			// value is read back under it too.
			callArgs.putString(GET_SCANER_PARAMETER, name);
			Bundle reply = resolver
					.call(ACTION_SCAN_URI, GET_SCANER_PARAMETER, null, callArgs);
			resolverHsm.release();
			if (reply != null) {
				// Bundle.get returns null when the key is absent, so a missing parameter and a
				// missing provider look the same to the caller.
				o = reply.get(GET_SCANER_PARAMETER);
			}
		} else {
			Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
		}

		return o;
	}

	/**
	 * 设置扫描机的相应参数.
	 */
	private void setScanerParameter(Bundle bundle) {
		// Shared sender for both public overloads, which build the Bundle with name, type flag and
		// value before calling here.
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		ContentProviderClient resolverHsm = resolver
				.acquireContentProviderClient(ACTION_SCAN_URI);
		if (resolverHsm != null) {
			Log.d(TAG, "find provider " + ACTION_SCAN_URI);
			// The Bundle built by the overload is passed as the call argument, always to the "hsm"
			// authority.
			resolver.call(ACTION_SCAN_URI, SET_SCANER_PARAMETER, null, bundle);
			resolverHsm.release();
		} else {
			Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
		}
	}

	/**
	 * Sets one named parameter to a boolean. A null or empty name, as TextUtils.isEmpty reports,
	 * returns without any call.
	 */
	public void setScanerParameter(String name, boolean value) {
		if (TextUtils.isEmpty(name)) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString(SET_SCANER_PARAMETER, name);
		// Tells the provider to read CUSTOM_VALUE_KEY as a boolean.
		bundle.putBoolean(IS_BOOL, true);

		bundle.putBoolean(CUSTOM_VALUE_KEY, value);
		setScanerParameter(bundle);
	}

	/**
	 * Sets one named parameter to a String. Example: name "x" and value "1" send
	 * SET_SCANER_PARAMETER="x", IS_BOOL=false and CUSTOM_VALUE_KEY="1".
	 */
	public void setScanerParameter(String name, String value) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString(SET_SCANER_PARAMETER, name);

		// False tells the provider to read CUSTOM_VALUE_KEY as a String.
		bundle.putBoolean(IS_BOOL, false);
		bundle.putString(CUSTOM_VALUE_KEY, value);
		setScanerParameter(bundle);
	}

	/**
	 * 获取扫描机的相关信息.
	 */
	public String getScanerInfo() {
		// Returns the scanner info text, or "" if no case matches or no provider replies. If the
		// reply lacks the key, getString returns null rather than "".
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}
		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				Bundle hsmbundle = resolver.call(ACTION_SCAN_URI,
						GET_SCANER_INFO, null, callArgs);
				if (hsmbundle != null) {
					// Returns straight from inside the switch, so the empty string at the end is
					// reached only on failure.
					return hsmbundle.getString(GET_SCANER_INFO);
				}
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				Bundle zebrabundle = resolver.call(ACTION_SCAN_URI_ZEBRA,
						SCANER_ABOUT, null, callArgs);
				if (zebrabundle != null) {
					return zebrabundle.getString(SCANER_ABOUT);
				}
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}

		// Fallback for an unknown type, a missing provider or a null reply.
		return "";
	}

	/**
	 * Asks the selected provider to start one scan with an empty argument Bundle. The result
	 * arrives elsewhere, since nothing is returned.
	 */
	public void scan() {
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}

		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				// The client is released after the call returns.
				resolver.call(ACTION_SCAN_URI, CUSTOM_SCAN, null, callArgs);
				resolverHsm.release();
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				resolver.call(ACTION_SCAN_URI_ZEBRA, CUSTOM_SCAN, null,
						callArgs);
				resolverZebra.release();
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
	}

	/**
	 * Sends the stop request for the long light mode to the selected provider, with no arguments
	 * and no result.
	 */
	public void stopLongLight() {
		if (resolver == null) {
			resolver = mContext.getContentResolver();
		}

		Bundle callArgs = new Bundle();

		switch (scannerType) {
		case "hsm":
			ContentProviderClient resolverHsm = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI);
			if (resolverHsm != null) {
				// The same method name is used for both providers.
				resolver.call(ACTION_SCAN_URI, CUSTOM_STOP_LONGLIGHT, null,
						callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI);
			}
			break;
		case "zebra":
			ContentProviderClient resolverZebra = resolver
					.acquireContentProviderClient(ACTION_SCAN_URI_ZEBRA);
			if (resolverZebra != null) {
				resolver.call(ACTION_SCAN_URI_ZEBRA, CUSTOM_STOP_LONGLIGHT,
						null, callArgs);
			} else {
				Log.d(TAG, "Could Not Find Provider " + ACTION_SCAN_URI_ZEBRA);
			}
			break;
		}
	}

}
