/*
 * Wraps a scanner service's ContentProvider behind typed Java calls. Each public method optionally
 * builds a Bundle and sends it through ContentResolver.call to one fixed content URI under a
 * string method name; getters then unpack one value from the reply Bundle. The methods share only
 * the cached ContentResolver and the Context it came from, and no method needs another to have run
 * first. Before each call the method checks for the provider with acquireContentProviderClient.
 * When that returns null, it logs a warning; setters then do nothing, and getters return a fixed
 * fallback of false, 0, null, or 10 for the decoding timeout. A null reply leaves that same
 * fallback in place.
 */
package com.beltavex.actionscanner;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.beltavex.actionscanner.common.ScannerMenuItem;

import java.util.ArrayList;

/**
 * Keeps no scanner values of its own. Each getter makes a fresh round trip to the provider, so
 * nothing is cached and two reads in a row can differ if the provider's value changes in between.
 */
public class ActionScannerApi28 {
    /**
     * Log tag for the "Could Not Find Provider" warning that each method writes when the provider
     * is absent.
     */
    private static final String TAG = "ActScanner";
    /**
     * Setter constants serve twice: as the call method name and as the key for the setter's
     * argument in the extras Bundle. For example, setScanMode(2) sends method "scan_mode" with
     * extras {"scan_mode": 2}.
     */
    private static final String _SCANNER_CONTROL_ENABLE = "scanner_control_enable";
    /**
     * Getter constants also serve twice: as the call method name and as the key used to read the
     * reply Bundle. The provider must store its answer under the same name it was called with, or
     * the getter sees only its fallback.
     */
    private static final String _GET_SCANNER_CONTROL_ENABLE = "get_scanner_control_enable";
    private static final String _SCAN_EVENT_CONTROL = "scan_event";
    /**
     * _SCREEN_STATE and _CAMERA_APP_STATUS have no separate get_ partner; each string is both the
     * query name and the reply key.
     */
    private static final String _SCREEN_STATE = "get_screen_state";
    private static final String _CAMERA_APP_STATUS = "camera_state";
    private static final String _SCAN_MODE = "scan_mode";
    private static final String _GET_SCAN_MODE = "get_scan_mode";
    /**
     * _SCANNER_PARAM is used twice: as the method name and as the key for the parameter name.
     * _SCANNER_PARAM_VALUE carries the parameter's value in the same Bundle.
     */
    private static final String _SCANNER_PARAM = "scanner_param";
    private static final String _SCANNER_PARAM_VALUE = "scanner_param_value";
    private static final String _GET_SCANNER_PARAM = "get_scanner_param";
    /**
     * _SCANNER_PARAMS carries a whole Bundle of settings as a single nested entry, unlike the
     * one-key-one-value setters.
     */
    private static final String _SCANNER_PARAMS = "scanner_params";
    private static final String _GET_SCANNER_PARAMS = "get_scanner_params";
    private static final String _DECODING_TIMEOUT = "decoding_timeout";
    private static final String _GET_DECODING_TIMEOUT = "get_decoding_timeout";
    private static final String _DECODE_WAIT_FOR_DECODE_CONFIG = "decode_wait_for_decode_config";
    private static final String _GET_DECODE_WAIT_FOR_DECODE_CONFIG = "get_decode_wait_for_decode_config";
    private static final String _MULTI_READ_COUNT = "multi_read_count";
    private static final String _GET_MULTI_READ_COUNT = "get_multi_read_count";
    private static final String _SCANNER_AUDIO_ENABLE = "scanner_audio_enable";
    private static final String _GET_SCANNER_AUDIO_ENABLE = "get_scanner_audio_enable";
    private static final String _SCANNER_LAMP_ENABLE = "scanner_lamp_enable";
    private static final String _GET_SCANNER_LAMP_ENABLE = "get_scanner_lamp_enable";
    private static final String _SCANNER_DATA_PREFIX = "scanner_data_prefix";
    private static final String _GET_SCANNER_DATA_PREFIX = "get_scanner_data_prefix";
    private static final String _SCANNER_DATA_SUFFIX = "scanner_data_suffix";
    private static final String _GET_SCANNER_DATA_SUFFIX = "get_scanner_data_suffix";
    private static final String _SCANNER_DATA_PREFIX_CUSTOM = "scanner_data_prefix_custom";
    private static final String _GET_SCANNER_DATA_PREFIX_CUSTOM = "get_scanner_data_prefix_custom";
    private static final String _SCANNER_DATA_SUFFIX_CUSTOM = "scanner_data_suffix_custom";
    private static final String _GET_SCANNER_DATA_SUFFIX_CUSTOM = "get_scanner_data_suffix_custom";
    private static final String _SCANNER_DATA_HAPTIC_ENABLE = "scanner_haptic_enable";
    private static final String _GET_SCANNER_DATA_HAPTIC_ENABLE = "get_scanner_haptic_enable";
    private static final String _SCANNER_DATA_SEND_TO_FOCUS_BOX = "scanner_data_send_to_focus_box";
    private static final String _GET_SCANNER_DATA_SEND_TO_FOCUS_BOX = "get_scanner_data_send_to_focus_box";
    private static final String _SCANNER_DATA_SEND_TO_BROADCAST = "scanner_data_send_to_broadcast";
    private static final String _GET_SCANNER_DATA_SEND_TO_BROADCAST = "get_scanner_data_send_to_broadcast";
    private static final String _SCANNER_DATA_COPY = "scanner_data_copy";
    private static final String _GET_SCANNER_DATA_COPY = "get_scanner_data_copy";
    private static final String _SCANNER_DATA_AUTOMATIC_JUMP = "scanner_data_automatic_jump";
    private static final String _GET_SCANNER_DATA_AUTOMATIC_JUMP = "get_scanner_data_automatic_jump";
    /**
     * Named without a GET_ prefix but holding a get_ string; only getScannerState reads it.
     */
    private static final String _SCANNER_STATE = "get_scanner_state";
    /**
     * This is the one setter name whose string carries a set_ prefix; the menu list travels under
     * it as parcelables.
     */
    private static final String _SCANNER_MENU_CONFIG = "set_scanner_menu_config";
    private static final String _GET_SCANNER_MENU_CONFIG = "get_scanner_menu_config";
    private static final String _GET_SCANNER_MODEL = "get_scanner_model";
    /**
     * _RESET and _ABOUT are one-way names: reset sends no extras, and about reads its reply under
     * the same string.
     */
    private static final String _RESET = "scanner_reset";
    private static final String _ABOUT = "scanner_about";
    /**
     * Every call targets this single URI. Its authority must match an installed provider for
     * acquireContentProviderClient to find it; otherwise every method takes its warning branch.
     */
    private static final Uri ACTION_SCANNER_URI = Uri.parse("content://com.beltavex.actionscanner.provider.ScannerProvider");

    /**
     * Kept so the resolver can be fetched again later. Holding this reference keeps the Context
     * reachable for as long as this object lives.
     */
    private Context mContext;
    /**
     * Set in the constructor. Each method still re-fetches it when null, so a call only runs with
     * a null resolver if getContentResolver itself returned null.
     */
    private ContentResolver resolver = null;

    /**
     * Fetches the resolver eagerly. A null context fails here with a NullPointerException, not
     * later.
     */
    public ActionScannerApi28(Context context) {
        mContext = context;
        resolver = mContext.getContentResolver();
    }

    /**
     * <p> Check whether the Scanner Control is enabled or disabled.
     * @return {@code true} if the Scanner is enabled, {@code false}
     *          otherwise.
     */
    public boolean getScannerEnable()
    {
        // Every method opens with this lazy re-fetch guard, so all methods recover the same way if
        // resolver is ever null.
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        boolean enable = false;
        // acquireContentProviderClient returns null when no provider is registered for the URI's
        // authority. The client it returns serves only as a presence test; the call itself goes
        // through the resolver.
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            // A plain query needs neither arg nor extras, so both are null.
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_CONTROL_ENABLE, null, null);
            if (result != null) {
                // The explicit false default also covers a reply that lacks the key. That gives
                // the same answer as a missing provider, so a false result does not tell the
                // caller which case occurred.
                enable = result.getBoolean(_GET_SCANNER_CONTROL_ENABLE, false);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return enable;
    }

    /**
     * <p> Enables or disables Scanner Control.
     * @param enable {@code true} for enabling the Scanner,
     *          {@code false} otherwise.
     */
    public void setScannerEnable(boolean enable)
    {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // The flag is stored under the same string used as the method name, matching the key
            // pattern of every setter.
            extras.putBoolean(_SCANNER_CONTROL_ENABLE, enable);
            // The Bundle returned by call is ignored, so the caller learns nothing about whether
            // the provider applied the value.
            resolver.call(ACTION_SCANNER_URI, _SCANNER_CONTROL_ENABLE, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * <p> Sends a scan event to the scanner.
     */
    public void scan() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            // An empty Bundle is passed rather than null; making the call is itself the scan
            // request, since no argument is set.
            Bundle extras = new Bundle();
            resolver.call(ACTION_SCANNER_URI, _SCAN_EVENT_CONTROL, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Returns the provider's int as is. 0 is both the fallback for a missing provider or null
     * reply and a possible real value, so callers cannot tell these cases apart.
     */
    public int getScreenState() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        int on = 0;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _SCREEN_STATE, null, null);
            if (result != null) {
                // The explicit default 0 also applies when the reply exists but has no
                // "get_screen_state" entry.
                on = result.getInt(_SCREEN_STATE, 0);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return on;
    }

    /**
     * Queries under "camera_state" and reads the reply under that same string. Returns 0 when the
     * provider is missing, the reply is null or the key is absent.
     */
    public int getCameraAppState() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        int state = 0;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _CAMERA_APP_STATUS, null, null);
            if (result != null) {
                state = result.getInt(_CAMERA_APP_STATUS, 0);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return state;
    }

    /**
     * <p> Set the Scanner operational Mode.
     * @param mode the scan mode
     */
    public void setScanMode(int mode) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // mode is passed through unchecked; any int, negative values included, reaches the
            // provider as given.
            extras.putInt(_SCAN_MODE, mode);
            resolver.call(ACTION_SCANNER_URI, _SCAN_MODE, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * <p> Return the Scanner operational Mode.
     * @return the scan mode, {@code 0} if unavailable
     */
    public int getScanMode() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        int mode = 0;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCAN_MODE, null, null);
            if (result != null) {
                // Reads the reply under the get_ name, not under "scan_mode", which setScanMode
                // writes with.
                mode = result.getInt(_GET_SCAN_MODE, 0);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return mode;
    }

    /**
     * <p> Set a scanner parameter.
     * @param key the parameter name
     * @param value {@code value} of the key; only {@code Boolean},
     *          {@code String} and {@code Integer} values are passed on
     */
    public void setScannerParam(String key, Object value) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // The key is always put, even when null, because Bundle accepts null strings.
            extras.putString(_SCANNER_PARAM, key);
            // The types are tested in this order. For example, Integer.valueOf(3) fails the first
            // two tests and is put with putInt. A Long 3L, a Double or a null value matches none,
            // so the call still goes out carrying only the key.
            if (value instanceof Boolean) {
                extras.putBoolean(_SCANNER_PARAM_VALUE, (Boolean) value);
            } else if (value instanceof String) {
                // toString on a String returns the same string, so this step only narrows the
                // static type for putString.
                extras.putString(_SCANNER_PARAM_VALUE, value.toString());
            } else if (value instanceof Integer) {
                extras.putInt(_SCANNER_PARAM_VALUE, (Integer) value);
            }
            resolver.call(ACTION_SCANNER_URI, _SCANNER_PARAM, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * <p> Return the setting for a scanner parameter.
     * @param key the parameter name
     */
    public Object getScannerParam(String key) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        Object ret = null;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // The lookup key travels under "get_scanner_param", not under "scanner_param" that the
            // setter uses.
            extras.putString(_GET_SCANNER_PARAM, key);
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_PARAM, null, extras);
            if (result != null) {
                // The untyped get returns whatever type the provider stored, so callers must test
                // with instanceof before casting. The result is null for a missing provider, a
                // null reply or an absent entry.
                ret = result.get(_GET_SCANNER_PARAM);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return ret;
    }

    /**
     * <p> Set the scanner parameters.
     * @param params {@code Bundle} of key value pairs
     */
    public void setScannerParams(Bundle params) {
        // A null Bundle returns before the resolver is touched, so no warning is logged even if
        // the provider is missing. An empty Bundle is still sent.
        if (params == null) return;
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // params is nested under one key rather than merged, so its own keys cannot clash with
            // "scanner_params" or any other top-level key.
            extras.putBundle(_SCANNER_PARAMS, params);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_PARAMS, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * <p> Return a Bundle of currently set scanner parameters.
     */
    public Bundle getScannerParams() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        Bundle params = null;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_PARAMS, null, null);
            if (result != null) {
                // getBundle yields null when the entry is missing or is not a Bundle. A null
                // result can therefore mean a missing provider, a null reply or no entry.
                params = result.getBundle(_GET_SCANNER_PARAMS);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return params;
    }

    /**
     * <p> Set the decoding timeout.
     * @param delay timeout value
     */
    public void setDecodingTimeout(int delay) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // delay is sent raw, with no unit conversion or range check here; zero or negative
            // values go through as given.
            extras.putInt(_DECODING_TIMEOUT, delay);
            resolver.call(ACTION_SCANNER_URI, _DECODING_TIMEOUT, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * <p> Return the decoding timeout, {@code 10} if the provider is missing.
     */
    public int getDecodingTimeout() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        // The 10 survives only when the provider is missing or the reply Bundle is null.
        int delay = 10;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_DECODING_TIMEOUT, null, null);
            if (result != null) {
                // getInt without a default returns 0 for an absent key. A non-null reply that
                // lacks "get_decoding_timeout" therefore yields 0, not 10.
                delay = result.getInt(_GET_DECODING_TIMEOUT);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return delay;
    }

    /**
     * <p> Set the wait for decode configuration.
     * @param value the configuration value
     */
    public void setWaitForDecodeConfig(int value) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // value goes through unchecked; which ints mean what is decided by the provider, not
            // here.
            extras.putInt(_DECODE_WAIT_FOR_DECODE_CONFIG, value);
            resolver.call(ACTION_SCANNER_URI, _DECODE_WAIT_FOR_DECODE_CONFIG, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * <p> Return the wait for decode configuration.
     */
    public int getWaitForDecodeConfig() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        int value = 0;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI,
                    _GET_DECODE_WAIT_FOR_DECODE_CONFIG, null, null);
            if (result != null) {
                // getInt without a default gives 0 both for an absent key and for the fallback
                // path, so 0 is ambiguous.
                value = result.getInt(_GET_DECODE_WAIT_FOR_DECODE_CONFIG);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return value;
    }

    /**
     * Sends the count under "multi_read_count" with no range check; 0 or negative counts reach the
     * provider unchanged.
     */
    public void setMultiReadCount(int value) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            extras.putInt(_MULTI_READ_COUNT, value);
            resolver.call(ACTION_SCANNER_URI, _MULTI_READ_COUNT, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Reads back under "get_multi_read_count". Returns 0 for a missing provider, a null reply or
     * an absent key, the same value a real count of 0 would give.
     */
    public int getMultiReadCount() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        int value = 0;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI,
                    _GET_MULTI_READ_COUNT, null, null);
            if (result != null) {
                value = result.getInt(_GET_MULTI_READ_COUNT);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return value;
    }

    /**
     * Enables/Disables scan audio.
     * @param enable {@code true} to enable audio, {@code false} otherwise.
     */
    public void setScanAudioEnable(boolean enable) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // The flag goes under "scanner_audio_enable", which also serves as the method name.
            extras.putBoolean(_SCANNER_AUDIO_ENABLE, enable);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_AUDIO_ENABLE, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Checks whether scan audio is enabled or disabled.
     * @return {@code true} if enabled, {@code false} otherwise.
     */
    public boolean getScanAudioEnable() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        boolean enable = false;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_AUDIO_ENABLE, null, null);
            if (result != null) {
                // getBoolean without a default returns false for an absent key, matching the false
                // fallback used when the provider is missing.
                enable = result.getBoolean(_GET_SCANNER_AUDIO_ENABLE);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return enable;
    }

    /**
     * Enables/Disables scanner lamp.
     * @param enable {@code true} to enable the lamp, {@code false} otherwise.
     */
    public void setScanLampEnable(boolean enable) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // The flag goes under "scanner_lamp_enable", which also serves as the method name.
            extras.putBoolean(_SCANNER_LAMP_ENABLE, enable);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_LAMP_ENABLE, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Return whether scanner lamp is enabled or disabled.
     * @return {@code true} scanner lamp enabled, {@code false} otherwise.
     */
    public boolean getScanLampEnable() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        boolean enable = false;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_LAMP_ENABLE, null, null);
            if (result != null) {
                // false here covers a real "off", a missing key and, through the initial value, a
                // missing provider or null reply.
                enable = result.getBoolean(_GET_SCANNER_LAMP_ENABLE);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return enable;
    }

    /**
     * Enables/Disables haptic.
     * @param enable {@code true} for enabling haptic, {@code false} otherwise.
     */
    public void setScanHapticEnable(boolean enable) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // _SCANNER_DATA_HAPTIC_ENABLE holds "scanner_haptic_enable"; that string is both the
            // method name and the extras key.
            extras.putBoolean(_SCANNER_DATA_HAPTIC_ENABLE, enable);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_DATA_HAPTIC_ENABLE, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Checks whether the haptic is enabled/disabled.
     * @return {@code true} if enabled, {@code false} otherwise.
     */
    public boolean getScanHapticEnable() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        boolean enable = false;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_DATA_HAPTIC_ENABLE, null, null);
            if (result != null) {
                // Reads under "get_scanner_haptic_enable"; an absent key yields false, like the
                // other boolean getters.
                enable = result.getBoolean(_GET_SCANNER_DATA_HAPTIC_ENABLE);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return enable;
    }

    /**
     * Sends the prefix as an int under "scanner_data_prefix". This is separate from the custom
     * prefix string sent by setScanDataPrefixCustom, which uses its own method name; neither call
     * changes the other's value here.
     */
    public void setScanDataPrefix(int value) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            extras.putInt(_SCANNER_DATA_PREFIX, value);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_DATA_PREFIX, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Returns the int prefix setting. 0 is the fallback for a missing provider, a null reply or an
     * absent key.
     */
    public int getScanDataPrefix() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        int value = 0;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_DATA_PREFIX, null, null);
            if (result != null) {
                value = result.getInt(_GET_SCANNER_DATA_PREFIX);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return value;
    }

    /**
     * The string is put as given, null included; a null value is stored as a null entry under
     * "scanner_data_prefix_custom".
     */
    public void setScanDataPrefixCustom(String value) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            extras.putString(_SCANNER_DATA_PREFIX_CUSTOM, value);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_DATA_PREFIX_CUSTOM, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Returns null when the provider is missing, the reply is null, or the reply has no
     * "get_scanner_data_prefix_custom" entry.
     */
    public String getScanDataPrefixCustom() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        String value = null;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_DATA_PREFIX_CUSTOM, null, null);
            if (result != null) {
                value = result.getString(_GET_SCANNER_DATA_PREFIX_CUSTOM);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return value;
    }

    /**
     * Suffix counterpart of setScanDataPrefix: an int under "scanner_data_suffix", passed through
     * unchecked.
     */
    public void setScanDataSuffix(int value) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            extras.putInt(_SCANNER_DATA_SUFFIX, value);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_DATA_SUFFIX, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Returns the int suffix setting, with 0 for a missing provider, a null reply or an absent
     * key.
     */
    public int getScanDataSuffix() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        int value = 0;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_DATA_SUFFIX, null, null);
            if (result != null) {
                value = result.getInt(_GET_SCANNER_DATA_SUFFIX);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return value;
    }

    /**
     * Sends the custom suffix string as given, null included, under "scanner_data_suffix_custom".
     */
    public void setScanDataSuffixCustom(String value) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            extras.putString(_SCANNER_DATA_SUFFIX_CUSTOM, value);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_DATA_SUFFIX_CUSTOM, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Returns the custom suffix string, or null when the provider is missing, the reply is null or
     * the entry is absent.
     */
    public String getScanDataSuffixCustom() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        String value = null;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_DATA_SUFFIX_CUSTOM, null, null);
            if (result != null) {
                value = result.getString(_GET_SCANNER_DATA_SUFFIX_CUSTOM);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return value;
    }

    /**
     * Enable/Disable sending the scanned data to the focus box.
     * @param enable {@code true} to enable focus box, {@code false} otherwise.
     */
    public void sendScanDataToFocusBox(boolean enable) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // The flag rides under the same string as the method name, as in every other boolean
            // setter.
            extras.putBoolean(_SCANNER_DATA_SEND_TO_FOCUS_BOX, enable);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_DATA_SEND_TO_FOCUS_BOX, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Checks whether scanned data is sent to the focus box.
     * @return {@code true} if enabled, {@code false} otherwise.
     */
    public boolean isSendScanDataToFocusBox() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        boolean enable = false;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_DATA_SEND_TO_FOCUS_BOX, null, null);
            if (result != null) {
                // false is returned for an absent key as well as for a missing provider.
                enable = result.getBoolean(_GET_SCANNER_DATA_SEND_TO_FOCUS_BOX);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return enable;
    }


    /**
     * Enable broadcasting scanned data.
     * @param enable {@code true} to enable broadcast, {@code false} otherwise.
     */
    public void sendScanDataToBroadcast(boolean enable) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // The flag goes under "scanner_data_send_to_broadcast"; the return of call is
            // discarded.
            extras.putBoolean(_SCANNER_DATA_SEND_TO_BROADCAST, enable);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_DATA_SEND_TO_BROADCAST, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Checks whether the scanned result is broadcast.
     * @return {@code true} if enabled, {@code false} otherwise.
     */
    public boolean isSendScanDataToBroadcast() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        boolean enable = false;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_DATA_SEND_TO_BROADCAST, null, null);
            if (result != null) {
                // Reads under the get_ name; an absent key yields false.
                enable = result.getBoolean(_GET_SCANNER_DATA_SEND_TO_BROADCAST);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return enable;
    }

    /**
     * Enable/Disable copying of the scanned data.
     * @param enable {@code true} to enable copying, {@code false} otherwise.
     */
    public void copyScanData(boolean enable) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // Takes a boolean switch, not scanned data; the flag goes under "scanner_data_copy".
            extras.putBoolean(_SCANNER_DATA_COPY, enable);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_DATA_COPY, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Checks whether copying of scanned data is enabled.
     * @return {@code true} if enabled, {@code false} otherwise.
     */
    public boolean isCopyScanData() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        boolean enable = false;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_DATA_COPY, null, null);
            if (result != null) {
                // Reads under "get_scanner_data_copy"; an absent key yields false.
                enable = result.getBoolean(_GET_SCANNER_DATA_COPY);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return enable;
    }

    /**
     * Enable/Disable automatic jump after scanning.
     * @param enable {@code true} to enable automatic jump, {@code false} otherwise.
     */
    public void setAutomaticJump(boolean enable) {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // The flag goes under "scanner_data_automatic_jump", which also serves as the method
            // name.
            extras.putBoolean(_SCANNER_DATA_AUTOMATIC_JUMP, enable);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_DATA_AUTOMATIC_JUMP, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Checks whether automatic jump is enabled or disabled.
     * @return {@code true} if enabled, {@code false} otherwise.
     */
    public boolean isAutomaticJump() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        boolean enable = false;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_DATA_AUTOMATIC_JUMP, null, null);
            if (result != null) {
                // Reads under the get_ name; false also stands for a missing provider or entry.
                enable = result.getBoolean(_GET_SCANNER_DATA_AUTOMATIC_JUMP);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return enable;
    }

    /**
     * Check Hardware scanner state.
     */
    public int getScannerState() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        int state = 0;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _SCANNER_STATE, null, null);
            if (result != null) {
                // getInt without a default gives 0 for an absent key, the same as the initial
                // fallback.
                state = result.getInt(_SCANNER_STATE);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return state;
    }

    /**
     * Sets the scanner menu items and their priorities.
     * @param components {@code ArrayList} of {@code ScannerMenuItem}; ignored if null or empty.
     */
    public void setScannerMenuPriority(ArrayList<ScannerMenuItem> components) {
        // A null or empty list returns early, so no call is made and no warning is logged. size()
        // is never negative, so the <= 0 test only matches an empty list.
        if (components == null || components.size() <= 0) {
            return;
        }
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle extras = new Bundle();
            // The list is stored for transfer as parcelables, which requires ScannerMenuItem to
            // implement Parcelable for this to compile.
            extras.putParcelableArrayList(_SCANNER_MENU_CONFIG, components);
            resolver.call(ACTION_SCANNER_URI, _SCANNER_MENU_CONFIG, null, extras);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Returns the list of {@link ScannerMenuItem} and their priorities.
     */
    public ArrayList<ScannerMenuItem> getScannerMenuPriority() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        ArrayList<ScannerMenuItem> menuItems = null;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_MENU_CONFIG, null, null);
            if (result != null) {
                // A Bundle from another process is unparcelled lazily on first read. Setting this
                // class's ClassLoader lets it find ScannerMenuItem's CREATOR; without it, reading
                // custom parcelables can fail with ClassNotFoundException or
                // BadParcelableException. This must come before getParcelableArrayList.
                result.setClassLoader(getClass().getClassLoader());
                // Yields null when the entry is absent, so null can mean a missing provider, a
                // null reply or no menu list in the reply.
                menuItems = result.getParcelableArrayList(_GET_SCANNER_MENU_CONFIG);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return menuItems;
    }

    /**
     * Returns the scanner model.
     */
    public String getScannerModel() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        String model = null;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _GET_SCANNER_MODEL, null, null);
            if (result != null) {
                // Returns null for a missing provider, a null reply or an absent
                // "get_scanner_model" entry.
                model = result.getString(_GET_SCANNER_MODEL);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return model;
    }

    /**
     * Resets the Scanner.
     */
    public void resetScanner() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            // Neither arg nor extras is sent, and the reply is ignored, so the caller gets no sign
            // that a reset took place.
            resolver.call(ACTION_SCANNER_URI, _RESET, null, null);
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
    }

    /**
     * Returns the scanner's about information.
     */
    public String about() {
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }
        // The local named model holds the text read under "scanner_about"; it stays null for a
        // missing provider, a null reply or an absent entry.
        String model = null;
        if (resolver.acquireContentProviderClient(ACTION_SCANNER_URI) != null) {
            Bundle result = resolver.call(ACTION_SCANNER_URI, _ABOUT, null, null);
            if (result != null) {
                model = result.getString(_ABOUT);
            }
        } else {
            Log.w(TAG, "Could Not Find Provider " + ACTION_SCANNER_URI);
        }
        return model;
    }
}
