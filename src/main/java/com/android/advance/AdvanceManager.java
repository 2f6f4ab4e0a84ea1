/*
 * Wraps the remote IAdvanceSettingsManager service, looked up under the name "advance_manager", in
 * plain method calls that turn each RemoteException into an unchecked RuntimeException. Property,
 * device-info, status-bar, input and sensor calls are forwarded one to one and return the
 * service's results unchanged. Measure listeners are wrapped in a MeasureTransport binder stub
 * kept in mMeasureListeners. The service calls back into that stub, and the stub re-posts each
 * reading through a Handler that invokes the caller's listener.
 */
package com.android.advance;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.interfaces.device.IAdvanceSettingsManager;
import com.android.interfaces.device.IMeasureListener;

import java.util.HashMap;

public class AdvanceManager {

	private static final String TAG = "AdvanceManager";

	private IAdvanceSettingsManager mService;
	
	/**
	 * Maps each caller listener to the stub registered with the service, so removal can hand the
	 * service the same object it was given; access is guarded by synchronizing on the map itself.
	 */
	private HashMap<MeasureListener, MeasureTransport> mMeasureListeners = new HashMap<MeasureListener, MeasureTransport>();	

	/**
	 * A missing service, or any exception during lookup, becomes a RuntimeException whose message
	 * gets the constructor suffix, so a constructed instance always has a non-null mService.
	 */
	public AdvanceManager() {	

		try{
			IAdvanceSettingsManager service = IAdvanceSettingsManager.Stub.asInterface(ServiceManager
					.getService("advance_manager"));
			if (service == null)
				throw new RuntimeException("null reference");
			mService = service;
		}catch(Exception e){
			throw new RuntimeException(e.getMessage() + " in AdvanceManager constructor");
		}

	}
	
	
	public void setSystemProperty(String key, String value) {
		try {
			mService.setSystemProperty(key, value);
		} catch (RemoteException e) {
			throw new RuntimeException("set SystemProperties " + key
					+ " failed!" + e.toString());
		}
	}

	public String getSystemPropertyString(String key, String def) {
		try {
			return mService.getSystemPropertyString(key, def);
		} catch (RemoteException e) {
			throw new RuntimeException("key " + key
					+ "get failed");
		}
	}
	
	
	public boolean getSystemPropertyBoolean(String key, boolean def) {
		try {
			return mService.getSystemPropertyBoolean(key, def);
		} catch (RemoteException e) {
			throw new RuntimeException("key " + key
					+ "get failed");
		}
	}


	public long getSystemPropertyLong(String key,long def) {
		try {
			return mService.getSystemPropertyLong(key, def);
		} catch (RemoteException e) {
			throw new RuntimeException("key " + key
					+ "get failed");
		}
	}
	

	public int getSystemPropertyInt(String key,int def) {
		try {
			return mService.getSystemPropertyInt(key, def);
		} catch (RemoteException e) {
			throw new RuntimeException("key " + key
					+ "get failed");
		}
	}
	
	public String getSystemSerial() {
		try {
			return mService.getSystemSerial();
		} catch (RemoteException e) {
			throw new RuntimeException(
					"getSystemPropertyIntget failed");
		}
	}
	
	public String getSystemModel() {
		try {
			return mService.getSystemModel();
		} catch (RemoteException e) {
			throw new RuntimeException(
					"getSystemModel get failed");
		}
	}
	
	public String getSystemIMEI() {
		try {
			return mService.getSystemIMEI();
		} catch (RemoteException e) {
			throw new RuntimeException(
					"getSystemIMEI get failed");
		}
	}
	
	public void disableStatusBar(int flags) {
		try {
			mService.disableStatusBar(flags);
		} catch (RemoteException e) {
			throw new RuntimeException(
					"disableStatusBar failed");
		}
	}
	
	public void hideSoftInputFromWindow(int flags) {
		try {
			mService.hideSoftInputFromWindow(flags);
		} catch (RemoteException e) {
			throw new RuntimeException(
					"hideSoftInputFromWindow failed");
		}
	}
	
	public int startSensor() {
		try {
			int result = mService.startSensor();
			return result;
		} catch (RemoteException e) {
			throw new RuntimeException(
					"startSensor failed" + e);
		}
	}
	
	public int stopSensor() {
		try {
			int result = mService.stopSensor();
			return result;
		} catch (RemoteException e) {
			throw new RuntimeException(
					"stopSensor failed" + e);
		}
	}
	
	public void measure() {
		try {
			mService.measure();
		} catch (RemoteException e) {
			throw new RuntimeException(
					"measure failed" + e);
		}
	}
	
	public void clearAllListeners(){
		try {
			mService.clearAllListeners();
		} catch (RemoteException e) {
			throw new RuntimeException(
					"clearAllListeners failed" + e);
		}
	}
	
	/**
	 * A listener added twice reuses its stored transport, so the service receives the same binder
	 * again rather than a new one.
	 */
	public int addMeasureListener(MeasureListener listener) {
		try {
			synchronized (mMeasureListeners) {
				MeasureTransport transport = mMeasureListeners.get(listener);
				if (transport == null) {
					transport = new MeasureTransport(listener);
				}
				mMeasureListeners.put(listener, transport);
				// The remote call runs while the map lock is held, so concurrent add and remove
				// calls are serialized together with their service calls.
				return mService.addMeasureListener(transport);
		    }
		} catch (RemoteException e) {
			throw new RuntimeException(
					"addMeasureListener failed" + e);
		}
	}
	
	public int removeMeasureListener(MeasureListener listener) {
		try {
			synchronized (mMeasureListeners) {
				// The map entry is dropped before the remote call, so it is gone even if the
				// service call then throws.
				MeasureTransport transport = mMeasureListeners.remove(listener);
				return mService.removeMeasureListener(transport);
			}
		} catch (RemoteException e) {
			throw new RuntimeException(
					"removeMeasureListener failed" + e);
		}
	}
	
	/**
	 * The service calls onDataReceived on a binder thread, and the Handler moves each reading to
	 * the thread that created this transport.
	 */
	private class MeasureTransport extends IMeasureListener.Stub {
		protected static final int MSG_MEASURE_DATA = 1;
		protected final Handler mListenerHandler;
		private MeasureListener mListener;

		public MeasureTransport(MeasureListener listener) {
			mListener = listener;
		    // Handler() with no Looper binds to the constructing thread's Looper, so the first
		    // addMeasureListener call for a listener must run on a thread that has one, and
		    // readings are delivered on that thread.
		    mListenerHandler = new Handler() {
		        @Override
				public void handleMessage(Message msg) {
		            if(msg.what == MSG_MEASURE_DATA){
		            	// onDataReceived autoboxed the reading into a Double, so it is unboxed
		            	// back here before reaching the listener.
		            	double data = (Double) msg.obj;
		            	mListener.onDataReceived(data);
		            }
				}
			};
		}

		public void onDataReceived(double data) {
			// Message.obtain takes a pooled message; a reading of 3.5 is stored as Double 3.5 in
			// obj and handled later on the Handler's thread, so this method returns before the
			// listener runs.
			Message msg = Message.obtain();
			msg.what = MSG_MEASURE_DATA;
			msg.obj = data;
			mListenerHandler.sendMessage(msg);
		}

	}


}
