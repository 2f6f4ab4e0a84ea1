/*
 * Reads and writes a serial number and a key kept together in one record of the NvRAMAgent system
 * service, and falls back to vendor or telephony identifiers on other models. The record id is
 * picked once, in the static initializer, from the hardware and model prefix. Every read and write
 * then looks up the service by reflection through ServiceManager and reads the whole record.
 * Writes patch only one half of the record and write the whole record back. getSN and getKey cut
 * their strings at the first zero byte, and setSN and setKey pad with zeros, so each half
 * round-trips as zero-terminated text.
 */
package com.evrovel.hy.device;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.evrovel.device.Config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import norbeto.android.app.NorbetoJNI;

public class ProductInfo {

    /**
     * Total record width the code assumes: the SN half is offsets 0 to 63 and the key half is
     * offsets 64 to 127, 64 bytes each.
     */
    private final int DEVICE_NUMBER_DIGITS = 128;
    /**
     * Record id passed to readFile and writeFile. It stays 0, the int default, when none of the
     * platform prefixes match.
     */
    private static int DEVICE_NUMBER_ID;
    private final String tag = "ProductInfo";
    private final int SN_LENGTH = DEVICE_NUMBER_DIGITS / 2;
    private final int KEY_LENGTH = DEVICE_NUMBER_DIGITS / 2;

    static {
        platformDetect();
    }

    private static void platformDetect(){
        // Builds a hardware_model string, e.g. hardware mt6735 gives "mt6735_..." and id 59. The
        // prefixes end before the underscore, so only the hardware part decides the id.
        String my_platform = Build.HARDWARE + "_" + Build.MODEL;
        if (my_platform.startsWith("mt6577")) {
            DEVICE_NUMBER_ID = 25;
        } else if (my_platform.startsWith("mt6572")) {
            DEVICE_NUMBER_ID = 35;
        }else if (my_platform.startsWith("mt6735")) {
            DEVICE_NUMBER_ID = 59;
        }
    }

    // The NvRAM record holds the SN in its first half and the key in its second half.
    private byte[] getSNArray(){
        try {
            // getService is static, so the receiver passed to invoke is ignored. The returned
            // binder is wrapped as an NvRAMAgent proxy below.
            Object obj = new Object();
            @SuppressWarnings("rawtypes")
            Class auto_class_name = Class.forName("android.os.ServiceManager");

            @SuppressWarnings("unchecked")
            Method ms_getService = auto_class_name.getMethod("getService",
                    String.class);
            Object cmd_test = ms_getService.invoke(obj, new String(
                    "NvRAMAgent"));
            System.out.println(cmd_test.toString());

            NvRAMAgent agent = NvRAMAgent.Stub.asInterface((IBinder) cmd_test);
            byte[] buff = null;
            buff = agent.readFile(DEVICE_NUMBER_ID);
            // A record shorter than 64 bytes cannot hold the SN half, so null is returned, and
            // getSN treats null as no SN.
            if(buff.length < SN_LENGTH){
                Log.d(tag, "buf length illegal:" + buff.length);
                return null;
            }

            byte[] snByte = new byte[SN_LENGTH];
            System.arraycopy(buff, 0, snByte, 0, snByte.length);

            return  snByte;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    private String getIMEI(Context ctx){
        // Z2 uses the native machine code when it is non-empty. An empty result falls through to
        // the telephony device id below.
        if(Build.MODEL.equals("EVROVEL_Z2")){
            String sn = NorbetoJNI.getInstance(ctx).GetMachineCode();
            if(!TextUtils.isEmpty(sn)) return sn;
        }else if(Build.MODEL.equals("EVROVEL_X9")){
            // X9 reads gsm.serial1 through SystemProperties.get. A successful call returns its
            // value as is, even if empty, while any exception is swallowed and falls through to
            // the telephony path.
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method method = c.getMethod("get", String.class);
                return (String)method.invoke(c, "gsm.serial1");
            } catch (Exception e) {
            }
        }

        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // On Z3 the last character is dropped, e.g. "123456789" becomes "12345678".
        if(Build.MODEL.equals("Z3")){
            return imei.substring(0, imei.length() - 1);
        }else{
            return imei;
        }
    }

    public String getSN(Context ctx){
        // A non-empty Config.sn overrides every device source.
        if(!TextUtils.isEmpty(Config.sn))
            return Config.sn;

        if(Build.MODEL.equals("S5") || Build.MODEL.equals("X5")){
            byte[] array = getSNArray();
            if(array == null) return null;

            // Counts bytes up to the first zero. For example, bytes 'A','B','C',0 give length 3
            // and the string "ABC", which is then trimmed of surrounding whitespace.
            int sn_realLen = 0;
            for(int i = 0; i < array.length; i++){
                if(array[i] == 0) break;
                else sn_realLen++;
            }

            // A zero first byte means the SN half holds nothing, so null is returned.
            if(sn_realLen == 0) {
                Log.d(tag, "barcode not initialed");
                return null;
            }else{
                String sn = new String(array, 0, sn_realLen).trim();
                return sn;
            }
        }else{
            // Models other than S5 and X5 do not read the NvRAM SN and use getIMEI instead.
            return getIMEI(ctx);
        }
    }

    public boolean setSN(byte[] snArray){
        if(snArray == null) return false;
        if(snArray.length == 0) return false;

        int len = snArray.length;
        // Input longer than the 64-byte SN half is cut to its first 64 bytes.
        if(len > SN_LENGTH) len = SN_LENGTH;

        // Stays 0 unless writeFile runs, so any failure before the write reports false.
        int ret = 0;
        try {
            Object obj = new Object();
            @SuppressWarnings("rawtypes")
            Class auto_class_name = Class.forName("android.os.ServiceManager");

            @SuppressWarnings("unchecked")
            Method ms_getService = auto_class_name.getMethod("getService",
                    String.class);
            Object cmd_test = ms_getService.invoke(obj, new String(
                    "NvRAMAgent"));
            System.out.println(cmd_test.toString());

            NvRAMAgent agent = NvRAMAgent.Stub.asInterface((IBinder) cmd_test);
            byte[] buff = agent.readFile(DEVICE_NUMBER_ID);
            Log.d(tag, "buff length:" + buff.length);
            // Dumps the current record as hex. Negative bytes print sign-extended, e.g. -1 as
            // ffffffff.
            if(buff != null && buff.length > 0){
                for(int i=0; i<buff.length; i++){
                    Log.d(tag, Integer.toHexString(buff[i]));
                    Integer.toHexString(buff[i]);
                }
            }

            // Overwrites only the SN half. For example, a 10-byte SN fills bytes 0 to 9, zeroes 10
            // to 63 and leaves the key in 64 to 127 unchanged, so the whole record can be written
            // back.
            for (int i = 0; i < DEVICE_NUMBER_DIGITS / 2; i++) {
                if (i < len) {
                    buff[i] = snArray[i];
                } else {
                    buff[i] = 0;
                }
            }
            // The whole record is written back, and only a positive return counts as success.
            ret = agent.writeFile(DEVICE_NUMBER_ID, buff);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return ret > 0 ? true : false;
    }
    public boolean setSN(String sn){
        if(sn == null) return false;
        if(sn.length() == 0) return false;

        // getBytes uses the platform default charset, so a multi-byte character counts more than
        // once toward the 64-byte limit.
        byte[] snArray = sn.getBytes();
        return setSN(snArray);
    }

    private byte[] getKeyArray(){
        try {
            Object obj = new Object();
            @SuppressWarnings("rawtypes")
            Class auto_class_name = Class.forName("android.os.ServiceManager");

            @SuppressWarnings("unchecked")
            Method ms_getService = auto_class_name.getMethod("getService",
                    String.class);
            Object cmd_test = ms_getService.invoke(obj, new String(
                    "NvRAMAgent"));
            System.out.println(cmd_test.toString());

            NvRAMAgent agent = NvRAMAgent.Stub.asInterface((IBinder) cmd_test);
            byte[] buff = null;
            buff = agent.readFile(DEVICE_NUMBER_ID);
            if(buff.length < KEY_LENGTH){
                Log.d(tag, "buf length illegal:" + buff.length);
                return null;
            }

            byte[] keyByte = new byte[KEY_LENGTH];
            // Copies the second half, offsets 64 to 127, into a new 64-byte array.
            System.arraycopy(buff, KEY_LENGTH, keyByte, 0, KEY_LENGTH);
            return keyByte;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getKey(){
        byte[] keyArray = getKeyArray();
        if(keyArray == null) return null;

        int realLen = 0;
        // Same zero-terminated scan as in getSN, e.g. 'k','1',0 gives "k1", but this result is not
        // trimmed.
        for(int i = 0; i < keyArray.length; i++){
            if(keyArray[i] == 0) break;
            else realLen++;
        }

        if(realLen == 0) {
            Log.d(tag, "barcode not initialed");
            return null;
        }else{
            String key = new String(keyArray, 0, realLen);
            return key;
        }
    }

    public boolean setKey(byte[] KeyArray){
        if(KeyArray == null) return false;
        if(KeyArray.length == 0) return false;

        // Starts at -1, so a failure before writeFile reports false.
        int ret = -1;
        int len = KeyArray.length;
        try {
            if(len > KEY_LENGTH) len = KEY_LENGTH;

            Object obj = new Object();
            @SuppressWarnings("rawtypes")
            Class auto_class_name = Class.forName("android.os.ServiceManager");

            @SuppressWarnings("unchecked")
            Method ms_getService = auto_class_name.getMethod("getService",
                    String.class);
            Object cmd_test = ms_getService.invoke(obj, new String(
                    "NvRAMAgent"));
            System.out.println(cmd_test.toString());

            NvRAMAgent agent = NvRAMAgent.Stub.asInterface((IBinder) cmd_test);
            byte[] buff = agent.readFile(DEVICE_NUMBER_ID);
            Log.d(tag, "buff length:" + buff.length);
            if(buff != null && buff.length > 0){
                // Dumps only the key half, from offset 64 to the record end.
                for(int i=KEY_LENGTH; i<buff.length; i++){
                    Log.d(tag, Integer.toHexString(buff[i]));
                    Integer.toHexString(buff[i]);
                }
            }

            // Overwrites only the key half. For example, a 5-byte key fills 64 to 68, zeroes 69 to
            // 127 and keeps the SN in 0 to 63. If the record is shorter than 128 bytes, the
            // per-byte exception stops the loop and the partly patched record is still written.
            for (int i = KEY_LENGTH; i < DEVICE_NUMBER_DIGITS; i++) {
                try {
                    if (i < KEY_LENGTH + len) {
                        buff[i] = KeyArray[i - KEY_LENGTH];
                    } else {
                        buff[i] = 0;
                    }
                }catch (Exception e){e.printStackTrace();break;}
            }

            ret = agent.writeFile(DEVICE_NUMBER_ID, buff);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return ret > 0 ? true : false;
    }
    public boolean setKey(String key){
        if(key == null) return false;
        if(key.length() == 0) return false;

        // Encoded with the platform default charset, then cut to 64 bytes by setKey(byte[]).
        byte[] array = key.getBytes();
        return setKey(array);
    }
}
