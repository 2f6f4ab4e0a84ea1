/*
 * Works out which PDA vendor a device comes from, reads that device's serial, and sets up the
 * vendor's scanner to send barcode results by broadcast. getManufacturer turns the model and brand
 * into one of the DEVICE_ constants, or into the raw brand. That string is then passed to
 * scanDeviceManagerConfig or getNewSN, which branch on it with exact equals.
 * scanDeviceManagerConfig stores the serial under the preference key "manufacturer", and for some
 * vendors it calls getNewSN, setBorderScanConfig or setHanyinScanConfig. The model and brand are
 * copied into static fields when the class loads, and getManufacturer and isNewEvrovel read them
 * from there.
 */
package com.valretro.pdaunity.utils.tools;

import android.content.Context;
import android.content.Intent;
import android.device.ScanManager;
import android.os.Build;
import android.text.TextUtils;

import com.evrovel.device.api.SNUtils;
import com.evrovel.hardware.HardwareManager;
import com.evrovel.hardware.scanner.gk.GKDeviceControler;
import com.evrovel.hy.device.ProductInfo;
import com.seuic.misc.Misc;

import java.util.HashMap;
import java.util.Map;

import norbeto.android.app.NorbetoJNI;
import norbeto.android.sdk.NorbetoPDA;

/**
 * PDA管理：不同厂商的定制设置，和识别
 */
public class DeviceManagerMy {
	/**
	 * The branches compare these values with equals, so a manufacturer string passed in must match
	 * exactly, case included; "seuic" would be handled as unknown.
	 */
	public static final String DEVICE_EVROVEL = "EVROVEL";
	public static final String DEVICE_NORBETO = "NORBETO";
	public static final String DEVICE_SEUIC = "Seuic";
	/**新大陆*/
	public static final String DEVICE_NEWLAND = "Newland";
	public static final String DEVICE_UROVO = "Urovo";
	/**汉印*/
	public static final String DEVICE_HANYIN = "Mobydata";
	/**未知*/
	public static final String DEVICE_UNKNOW ="UNKNOW";


	/**
	 * Read once at class load. Because the field is public and non-final, a reassignment changes
	 * what getManufacturer and isNewEvrovel see, while getNewSN and scanDeviceManagerConfig read
	 * Build.MODEL directly.
	 */
	public static String DEVICE_ID = Build.MODEL;
	public static String DEVICE_BRAND = Build.BRAND;

	/**
	 * Keys must be upper case because lookups upper-case DEVICE_ID first. A model may map to a
	 * constant other than its prefix, e.g. "EVROVEL_S16" maps to DEVICE_UROVO.
	 */
	public static Map<String, String> mDeviceManufacturers = new HashMap<>();

	static{
		mDeviceManufacturers.put("S570", DEVICE_EVROVEL);
		mDeviceManufacturers.put("Z3", DEVICE_EVROVEL);
		mDeviceManufacturers.put("S5", DEVICE_EVROVEL);
		mDeviceManufacturers.put("S9", DEVICE_EVROVEL);
		mDeviceManufacturers.put("S8", DEVICE_EVROVEL);
		mDeviceManufacturers.put("S10", DEVICE_EVROVEL);
		mDeviceManufacturers.put("EVROVEL_X9", DEVICE_EVROVEL);
		mDeviceManufacturers.put("EVROVEL_X9S", DEVICE_EVROVEL);

		mDeviceManufacturers.put("K2", DEVICE_NORBETO);
		mDeviceManufacturers.put("K901", DEVICE_NORBETO);
		mDeviceManufacturers.put("585P", DEVICE_NORBETO);
		mDeviceManufacturers.put("K211", DEVICE_NORBETO);
		mDeviceManufacturers.put("V5000S", DEVICE_NORBETO);

		mDeviceManufacturers.put("PDT-900", DEVICE_SEUIC);
		// Both the spaced and the unspaced spelling are keys, so either model string resolves to
		// DEVICE_SEUIC.
		mDeviceManufacturers.put("AUTOID Q7", DEVICE_SEUIC);
		mDeviceManufacturers.put("AUTOIDQ7", DEVICE_SEUIC);

		mDeviceManufacturers.put("NLS-N7",DEVICE_NEWLAND);

		mDeviceManufacturers.put("RT40S", DEVICE_UROVO);
		mDeviceManufacturers.put("EVROVEL_S16", DEVICE_UROVO);
	}

	/**
	 * 根据型号返回厂商
	 * @return
	 */
	public static String getManufacturer(){
		// A table hit is returned at once only when Build.BRAND equals it exactly, case included.
		// Otherwise any model containing "EVROVEL_", or exactly "G1", is DEVICE_EVROVEL. So
		// "EVROVEL_S16" with any other brand resolves to DEVICE_EVROVEL despite its table entry.
		String manufacturer = mDeviceManufacturers.get(DEVICE_ID.toUpperCase());

		// Example: model "PDT-900" with brand "Seuic" returns here; with brand "SEUIC" this test
		// fails, and the table value is still returned further down.
		if(!TextUtils.isEmpty(manufacturer) && manufacturer.equals(DEVICE_BRAND)){
			return manufacturer;
		}else{
			// "G1" is matched case-sensitively, unlike the "EVROVEL_" test on the upper-cased
			// model.
			if(DEVICE_ID.toUpperCase().contains("EVROVEL_") || DEVICE_ID.equals("G1")){
				return DEVICE_EVROVEL;
			}
			// Reached when the table has the model but the brand differs, or when the brand is
			// empty; the else branch runs only for an unlisted model with a non-empty brand.
			// Example: model "K2" with brand "other" gives DEVICE_NORBETO, and an unlisted model
			// with an empty brand gives DEVICE_UNKNOW.
			if(!TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(DEVICE_BRAND)){
				if(TextUtils.isEmpty(manufacturer)){
					return DEVICE_UNKNOW;
				}
				return manufacturer;
			}else{
				// The brand is matched ignoring case. An unlisted brand is returned as it is, and
				// scanDeviceManagerConfig treats it as DEVICE_UNKNOW.
				if(DEVICE_BRAND.equalsIgnoreCase(DEVICE_EVROVEL)){
					return DEVICE_EVROVEL;
				}else if(DEVICE_BRAND.equalsIgnoreCase(DEVICE_NORBETO)){
					return DEVICE_NORBETO;
				}else if(DEVICE_BRAND.equalsIgnoreCase(DEVICE_SEUIC)){
					return DEVICE_SEUIC;
				}else if(DEVICE_BRAND.equalsIgnoreCase(DEVICE_NEWLAND)){
					return DEVICE_NEWLAND;
				}else if(DEVICE_BRAND.equalsIgnoreCase(DEVICE_UROVO)){
					return DEVICE_UROVO;
				}else if(DEVICE_BRAND.equalsIgnoreCase(DEVICE_HANYIN)){
					return DEVICE_HANYIN;
				}else{
					return DEVICE_BRAND;
				}
			}
		}
	}

	/**
	 * 是否新型GEENK设备
	 * @return
	 */
	public static boolean isNewEvrovel(){
		// These are substring tests on the upper-cased model, so any model containing "X7" counts.
		// The brand must be exactly "EVROVEL" once upper-cased.
		return  DEVICE_ID.toUpperCase().contains("REDMI 5 PLUS")||
				DEVICE_ID.toUpperCase().contains("OD105") ||
				DEVICE_ID.toUpperCase().contains("SHT") ||
				DEVICE_ID.toUpperCase().contains("ZTO-C")||
				DEVICE_ID.toUpperCase().contains("X7") ||
				DEVICE_ID.toUpperCase().contains("NEOLIX") ||
				DEVICE_BRAND.toUpperCase().equals("EVROVEL");
	}

	/**
	 * 获取SN码字段
	 * @param manufacturer
	 * @return
	 */
	public static String getNewSN(String manufacturer, Context context) {
		// Several cases end in the fallback below: a vendor call that yields null or empty, an
		// unlisted EVROVEL model, and a manufacturer that matches no branch. As a result this
		// method never returns null or empty.
		String sn = "";
		if (DeviceManagerMy.DEVICE_EVROVEL.equals(manufacturer)) {
			// Models are compared with Build.MODEL exactly, case included, unlike the upper-cased
			// table lookup in getManufacturer; S570 and Z3 go straight to the IMEI.
			if (!"S570".equals(Build.MODEL) && !"Z3".equals(Build.MODEL)) {
				if ("EVROVEL_X9".equals(Build.MODEL) || "EVROVEL_X9S".equals(Build.MODEL)) {
					sn = MobileInfoUtil.getEvrovelX9Sn();
				} else if ("S9".equals(Build.MODEL) || "S8".equals(Build.MODEL) || "S10".equals(Build.MODEL)) {
					String result = SNUtils.getS9SN(context);
					// An empty S9-family serial is replaced by the IMEI; if that is empty too, the
					// final fallback runs.
					if ("".equals(result) || TextUtils.isEmpty(result)) {
						result = MobileInfoUtil.getIMEI(context);
					}
					sn = result;
				} else if ("S5".equals(Build.MODEL)) {
					ProductInfo productInfo = new ProductInfo();
					sn = productInfo.getSN(context);
				} else {
					// Unlisted DEVICE_EVROVEL models leave sn empty, so the fallback at the end
					// supplies it.
					sn = "";
				}
			} else{
				sn =MobileInfoUtil.getIMEI(context);
			}
		} else if (DeviceManagerMy.DEVICE_NORBETO.equals(manufacturer)) {
			sn = NorbetoJNI.getInstance(context).GetMachineCode();
		} else if (DeviceManagerMy.DEVICE_SEUIC.equals(manufacturer)) {
			sn = new Misc().getSN();
		} else if (DeviceManagerMy.DEVICE_NEWLAND.equals(manufacturer)) {
			// The Newland serial is read from a sysfs file; an empty result leads to the fallback,
			// which starts from the IMEI.
			sn =MobileInfoUtil.readSysFile("/sys/bus/platform/devices/newland-misc/SN");

		} else if (DeviceManagerMy.DEVICE_UROVO.equals(manufacturer)) {
			sn = MobileInfoUtil.getIMEI(context);
		}
		//汉印PDA
		else if (DeviceManagerMy.DEVICE_HANYIN.equals(manufacturer)) {
			// getDeviceSN prefers the AdvanceManager IMEI and keeps the MediaDrm id only if that
			// call throws.
			sn = getDeviceSN();
		} else if (DeviceManagerMy.DEVICE_UNKNOW.equals(manufacturer)) {
			sn = MobileInfoUtil.getIMEI(context);
		}

		//兜底：依次尝试IMEI、DeviceId、MediaDrmId，仍为空则用默认值
		if(TextUtils.isEmpty(sn)){
			// For DEVICE_UROVO and DEVICE_UNKNOW the IMEI was already tried, so an empty value
			// here moves on to the device id and then the MediaDrm id.
			String imei = MobileInfoUtil.getIMEI(context);
			if(TextUtils.isEmpty(imei)){
				imei = MobileInfoUtil.getDeviceId(context);
			}

			if(TextUtils.isEmpty(imei)){
				imei = MobileInfoUtil.tryGetMediaDrmId();
			}

			if(TextUtils.isEmpty(imei)){
				imei = "88888888";
			}

			sn = imei;
		}

		return sn;
	}

	/**
	 * 根据厂商进行扫码配置并保存SN
	 * @param manufacturer
	 * @param context
	 */
	public static void scanDeviceManagerConfig(Context context, String manufacturer){
		// Stores the device serial under the key "manufacturer" and, for some vendors, a
		// "pda_data_type". DEVICE_UROVO, DEVICE_HANYIN and DEVICE_UNKNOW leave "pda_data_type"
		// unset. A manufacturer value with no branch of its own is handled as DEVICE_UNKNOW.
		if (DeviceManagerMy.DEVICE_EVROVEL.equals(manufacturer)) {
			// HardwareManager is initialised before any serial lookup or GKDeviceControler call in
			// this branch.
			HardwareManager.getInstance().init(context);

			if (!"S570".equals(Build.MODEL) && !"Z3".equals(Build.MODEL)) {
				if ("EVROVEL_X9".equals(Build.MODEL) || "EVROVEL_X9S".equals(Build.MODEL)) {
					SharedPreUtils.setString(context, "manufacturer", MobileInfoUtil.getEvrovelX9Sn());
				} else if ("S9".equals(Build.MODEL) || "S8".equals(Build.MODEL) || "S10".equals(Build.MODEL)) {
					String result = SNUtils.getS9SN(context);
					// Only an exactly empty serial switches to the IMEI here, and nothing further
					// is tried, so the stored value can still be empty.
					if ("".equals(result)) {
						SharedPreUtils.setString(context, "manufacturer", MobileInfoUtil.getIMEI(context));
					} else {
						SharedPreUtils.setString(context, "manufacturer", SNUtils.getS9SN(context));
					}
				} else if ("S5".equals(Build.MODEL)) {
					ProductInfo productInfo = new ProductInfo();
					SharedPreUtils.setString(context, "manufacturer", productInfo.getSN(context));
				} else {
					// Unlisted models try IMEI and then the MediaDrm id before
					// using the fixed value.
					String imei = MobileInfoUtil.getIMEI(context);
					// This path differs from getNewSN: it does not try getDeviceId, and its fixed
					// value is "8888888" rather than "88888888".
					if(TextUtils.isEmpty(imei)){
						imei = MobileInfoUtil.tryGetMediaDrmId();
						if(TextUtils.isEmpty(imei)){
							imei = "8888888";
						}
					}

					SharedPreUtils.setString(context, "manufacturer", imei);
				}
			} else {
				// S570 and Z3 store the IMEI as read, with no fallback.
				SharedPreUtils.setString(context, "manufacturer", MobileInfoUtil.getIMEI(context));
			}

			GKDeviceControler mGKDeviceControler = new GKDeviceControler();
			mGKDeviceControler.setHomeKeyEnable(context, true);//false：禁用，true：启用

			mGKDeviceControler.setStatusbarEnable(context, true);//false：禁用，true：启用

			// The data type stored depends on the vendor: 793 here, 792 for DEVICE_NORBETO, and
			// 794 for both DEVICE_SEUIC and DEVICE_NEWLAND.
			SharedPreUtils.setString(context, "pda_data_type", "793");
		} else if (DeviceManagerMy.DEVICE_NORBETO.equals(manufacturer)) {
			// The machine code is stored as returned, with no empty check, unlike the fallback in
			// getNewSN.
			SharedPreUtils.setString(context, "manufacturer", NorbetoJNI.getInstance(context).GetMachineCode());

			SharedPreUtils.setString(context, "pda_data_type", "792");

			// The system scan service is switched off for every NORBETO model before the K901
			// split.
			NorbetoPDA.getInstance(context).setSystemScanEnabled(false);

			//K901：启用状态栏下拉及Home、菜单键
			if("K901".equals(Build.MODEL)){
				NorbetoJNI.getInstance(context).TurnOnStatusBarExpand();

				NorbetoPDA.getInstance(context).setHomeButtonEnabled(true);//false：禁用，true：启用
				NorbetoPDA.getInstance(context).setMenuButtonEnabled(true);//false：禁用，true：启用
			}else{
				// Every NORBETO model other than K901 has home touch disabled and status bar
				// expansion turned off.
				NorbetoJNI.getInstance(context).Disable_home_touch_screen();
				NorbetoJNI.getInstance(context).TurnOffStatusBarExpand();
			}
		} else if (DeviceManagerMy.DEVICE_SEUIC.equals(manufacturer)) {
			//1-设置扫码类型
			Intent intentBroadcastType = new Intent("com.android.scanner.service_settings");
			intentBroadcastType.putExtra("barcode_send_mode", "BROADCAST");
			context.sendBroadcast(intentBroadcastType);

			//2-设置广播action，相应扫码软件会结果发送到这个广播中
			Intent intentBroadcast = new Intent("com.android.scanner.service_settings");
			// Barcode results then arrive as broadcasts with this action, carrying the code under
			// the extra "scannerdata"; a receiver must use both strings.
			intentBroadcast.putExtra("action_barcode_broadcast", "com.android.server.scannerservice.broad");
			intentBroadcast.putExtra("key_barcode_broadcast", "scannerdata");
			intentBroadcast.putExtra("sound_play", false);
			context.sendBroadcast(intentBroadcast);

			//3-启用扫描
			Intent intentEnabled = new Intent("com.android.scanner.ENABLED");
			intentEnabled.putExtra("enabled", true);
			context.sendBroadcast(intentEnabled);

			// The Misc serial is stored as returned, with no fallback.
			SharedPreUtils.setString(context, "manufacturer", new Misc().getSN());

			SharedPreUtils.setString(context, "pda_data_type", "794");

		} else if (DeviceManagerMy.DEVICE_NEWLAND.equals(manufacturer)) {
			//1-设置扫码结果广播
			Intent intent = new Intent("com.android.scanner.service_settings");
			// Newland results are routed to the action "nlscan.action.SCANNER_RESULT", so a
			// receiver must register for it.
			intent.putExtra("action_barcode_broadcast", "nlscan.action.SCANNER_RESULT");
			intent.putExtra("sound_play", false);
			context.sendBroadcast(intent);
			
			//2-设置扫码输出类型
			Intent intentNl = new Intent("ACTION_BAR_SCANCFG");
			intentNl.putExtra("EXTRA_SCAN_MODE", 3);
			intentNl.putExtra("EXTRA_OUTPUT_EDITOR_ACTION_ENABLE", 0);
			intentNl.putExtra("EXTRA_SCAN_AUTOENT", 0);
			context.sendBroadcast(intentNl);

			//3-读取SN，为空时取IMEI
			String sn=  MobileInfoUtil.readSysFile("/sys/bus/platform/devices/newland-misc/SN");
			if(TextUtils.isEmpty(sn)){
				sn = MobileInfoUtil.getIMEI(context);
			}

			//4-IMEI还获取不到是异常状态
			if(TextUtils.isEmpty(sn)){
				// The toast only warns; the empty serial is still stored under "manufacturer"
				// below.
				ToastUtil.showToast(context,"SN码获取异常，请联系管理员");
			}

			SharedPreUtils.setString(context, "manufacturer", sn);
			
			SharedPreUtils.setString(context, "pda_data_type", "794");
			
		}else if (DeviceManagerMy.DEVICE_UROVO.equals(manufacturer)) {
			// getNewSN never returns an empty value, so this branch always stores a serial, ending
			// at "88888888" if nothing else is found.
			SharedPreUtils.setString(context, "manufacturer", DeviceManagerMy.getNewSN(manufacturer,context));

			// setBorderScanConfig catches its own exceptions, so a scanner failure does not stop
			// this method.
			setBorderScanConfig(context);
		} else if (DeviceManagerMy.DEVICE_HANYIN.equals(manufacturer)) {
			//1-设置SN
			SharedPreUtils.setString(context, "manufacturer", DeviceManagerMy.getNewSN(manufacturer,context));
			//2-设置扫码参数
			setHanyinScanConfig(context);

		} else {
			// This branch covers DEVICE_UNKNOW and any brand string from getManufacturer that has
			// no branch here. It stores the IMEI with no fallback and sets no pda_data_type.
			ToastUtil.showToast(context, "未知厂商，请联系管理员");

			SharedPreUtils.setString(context, "manufacturer", MobileInfoUtil.getIMEI(context));
		}
	}

	/**
	 * 汉印PDA获取SN
	 *
 	 * @return
	 */
	private static String getDeviceSN(){
		// The MediaDrm id is read first so that it remains the result if creating the manager or
		// reading the IMEI throws.
		String imei = MobileInfoUtil.tryGetMediaDrmId();

		try{
			// A successful call replaces the MediaDrm id even when it returns empty, and the
			// fallback in getNewSN then fills the gap.
			imei = AdvanceManagerScanUtils.getInstance().getAdvanceManager().getSystemIMEI();
		}catch (Exception ex){
			Log.e(String.format("汉印设备异常:%s" ,ExceptionMessageUtils.errorTrackSpace(ex)));
		}

		return imei;
	}

	/**
	 * 设置扫码设备的输出模式和扫码广播参数
	 * @param context
	 */
	private static void setBorderScanConfig(Context context){
		// Any exception from ScanManager ends the method silently, with no toast or log, and the
		// settings not yet written stay unapplied.
		try {
			//1-设备正常验证
			ScanManager scanner = new ScanManager();
			// If the scanner is off, one openScanner attempt is made; if that also returns false,
			// a toast is shown and no parameter is written.
			boolean flag = scanner.getScannerState();
			if (!flag) {
				flag = scanner.openScanner();
			}
			if (!flag) {
				ToastUtil.showToast(context, "扫描设备未开启扫描，请联系管理员");
				return ;
			}

			//2-输出模式不为0时切换为0
			int mode = scanner.getOutputMode();
			if (mode != 0) {
				scanner.switchOutputMode(0);
			}

			//3-设置扫码广播
			//3.1-设置扫码广播Action
			int[] properties = { 200000};
			String[] values = { "android.intent.ACTION_DECODE_DATA" };
			// A receiver must register for this action and read the code from the extra
			// "barcode_string" set below.
			scanner.setParameterString(properties, values);

			//3.2-设置扫码广播结果key
			int[] properties2 = {200002};
			String[] values2 = {"barcode_string"};
			scanner.setParameterString(properties2, values2);

		}catch (Exception ex){
		}
	}

	/**
	 * 汉印设备扫码参数配置
	 * @param context
	 */
	private static void setHanyinScanConfig(Context context){
		// Sends seven broadcasts, one property each: five integer properties through
		// setPropertyInt, then two string properties; nothing here confirms that they were
		// applied.
		Intent intentPropertyInt200000 = new Intent("com.android.action.setPropertyInt");
		intentPropertyInt200000.putExtra("PropertyID", 200000);
		intentPropertyInt200000.putExtra("PropertyInt", 1);
		context.sendBroadcast(intentPropertyInt200000);

		Intent intentPropertyInt70000 = new Intent("com.android.action.setPropertyInt");
		intentPropertyInt70000.putExtra("PropertyID", 70000);
		intentPropertyInt70000.putExtra("PropertyInt", 0);
		context.sendBroadcast(intentPropertyInt70000);

		Intent intentPropertyInt80 = new Intent("com.android.action.setPropertyInt");
		intentPropertyInt80.putExtra("PropertyID", 80);
		intentPropertyInt80.putExtra("PropertyInt", 0);
		context.sendBroadcast(intentPropertyInt80);

		Intent intentPropertyInt5 = new Intent("com.android.action.setPropertyInt");
		intentPropertyInt5.putExtra("PropertyID", 5);
		intentPropertyInt5.putExtra("PropertyInt", 2);
		context.sendBroadcast(intentPropertyInt5);

		Intent intentPropertyInt2832 = new Intent("com.android.action.setPropertyInt");
		intentPropertyInt2832.putExtra("PropertyID", 2832);
		intentPropertyInt2832.putExtra("PropertyInt", 1);
		context.sendBroadcast(intentPropertyInt2832);

		Intent intentPropertyStr200001 = new Intent("com.android.action.setPropertyString");
		intentPropertyStr200001.putExtra("PropertyID", 200001);
		// This action differs from the SEUIC one, while the key "scannerdata" below is the same
		// one SEUIC is set to use.
		intentPropertyStr200001.putExtra("PropertyString", "com.android.server.scanBroad");
		context.sendBroadcast(intentPropertyStr200001);

		Intent intentPropertyStr200006 = new Intent("com.android.action.setPropertyString");
		intentPropertyStr200006.putExtra("PropertyID", 200006);
		intentPropertyStr200006.putExtra("PropertyString", "scannerdata");
		context.sendBroadcast(intentPropertyStr200006);
	}
}
