/*
 * Android service that runs a 2D barcode reader on a serial port and broadcasts each decoded
 * barcode. onCreate builds one session from a 9600-baud CommPort, a BarcodeCodecFactory decoder
 * and the mHandler callbacks, then starts an IoServiceAdapter to poll it. Commands arrive as the
 * KEY_ACTION extra of start intents and set power, trigger, tone length and charset. The handler
 * puts the raw bytes of each decoded message into a broadcast intent, adds a String form when the
 * charset is supported, and beeps if a tone length is set.
 */
package com.melnorix.core.service.barcode;

import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import com.melnorix.core.filter.codec.barcode.BarcodeCodecFactory;
import com.melnorix.core.service.IoHandler;
import com.melnorix.core.service.IoService;
import com.melnorix.core.service.IoServiceAdapter;
import com.melnorix.core.sesion.IoSession;
import com.melnorix.core.sesion.IoSessionAdapter;
import com.melnorix.service.Platform;
import com.melnorix.transport.serial.CommPort;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class BarcodeService2Dv2 extends Service
{

    public static final String TAG = "BARCODE_SERVICE_2D";

    /**
     * Action of the intent sent for every decoded barcode.
     */
    public static final String ACTION_BARCODE_SERVICE_BROADCAST = "action_barcode_broadcast";
    public static final String KEY_BARCODE = "key_barcode";///返回byte[]的key
    public static final String KEY_BARCODE_STR = "key_barcode_string";///返回String的key

    private IoService mServiceAdapter;

    /**
     * Beep length in ms, set by the TONE= commands. 0 turns the beep off.
     */
    private int toneDurationMs = 0;////tone duration
    /**
     * Records whether this service last switched reader power on, so DOWN powers up only when
     * needed.
     */
    private boolean powerOnFlag = false;//power flag

    private boolean emulatKey = false;///emulate key

    /**
     * Set from the constant itself, so the handler's reference comparison against ENCODE_UTF8
     * matches. Any later value must also be one of the ENCODE_ constants.
     */
    private String encode = ENCODE_UTF8;///encode GBK--GBK UTF8--UTF8

    /**
     * Passed to the session as its size limit.
     */
    public static final int BARCODE_2D_MAX_LENGTH = 1024 * 16;

    private Instrumentation mInstrument;

    ///提示音
    private ToneGenerator mToneGenerator;

    private static final String ENCODE_UTF8 = "ENCODE_UTF8";
    private static final String ENCODE_GBK = "ENCODE_GBK";

    @Override
    public void onCreate(){
        super.onCreate();
        Log.d(TAG, "onCreate");

        mInstrument = new Instrumentation();

        ///提示音
        mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);

        CommPort comm = new CommPort(Platform.getBarcodeUart(), 9600);///条码串口9600

        BarcodeCodecFactory decoder = new BarcodeCodecFactory();///用于解码条码信息

        IoSession session = new IoSessionAdapter(BARCODE_2D_MAX_LENGTH, decoder, comm, mHandler);

        mServiceAdapter = new IoServiceAdapter();
        mServiceAdapter.addSession(session);
        // Starts the background read loop, which opens the port itself on its first pass.
        mServiceAdapter.listen();
    }

    /**
     * Every path returns START_STICKY. Intents without extras or without a KEY_ACTION string are
     * ignored, matching is case-insensitive, and an unknown action changes nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_STICKY;
        }

        if (intent.getExtras() == null) {
            return START_STICKY;
        }

        String action = intent.getExtras().getString("KEY_ACTION");
        if (action == null) {
            return START_STICKY;
        }

        if (action.equalsIgnoreCase("INIT")) {
            Platform.initIO();
            Platform.openBarcodePower();
            powerOnFlag = true;
        } else if (action.equalsIgnoreCase("UP")) {
            Platform.trigOff();
        } else if (action.equalsIgnoreCase("DOWN")) {
            // Powers the reader first if this service has not done so, then turns the trigger on.
            if (!powerOnFlag) {
                powerOnFlag = true;
                Platform.openBarcodePower();
            }
            Platform.trigOn();
        } else if (action.equalsIgnoreCase("SEP=ENTER")) {
            mSepKeyCode = KeyEvent.KEYCODE_ENTER;
        } else if (action.equalsIgnoreCase("SEP=TAB")) {
            mSepKeyCode = KeyEvent.KEYCODE_TAB;
        } else if (action.equalsIgnoreCase("SEP=NONE")) {
            mSepKeyCode = KeyEvent.KEYCODE_UNKNOWN;
        } else if (action.equalsIgnoreCase("SEP=DOT")) {
            mSepKeyCode = KeyEvent.KEYCODE_NUMPAD_DOT;
        } else if (action.equalsIgnoreCase("SEP=STAR")) {
            mSepKeyCode = KeyEvent.KEYCODE_STAR;
        } else if (action.equalsIgnoreCase("TONE=20")) {
            toneDurationMs = 20;
        } else if (action.equalsIgnoreCase("TONE=50")) {
            toneDurationMs = 50;
        } else if (action.equalsIgnoreCase("TONE=100")) {
            toneDurationMs = 100;
        } else if (action.equalsIgnoreCase("TONE=0")) {
            toneDurationMs = 0;
        } else if (action.equalsIgnoreCase("POWER=ON")) {
            Platform.openBarcodePower();
            powerOnFlag = true;
        } else if (action.equalsIgnoreCase("POWER=OFF")) {
            Platform.closeBarcodePower();
            powerOnFlag = false;
        } else if (action.equalsIgnoreCase("EMULATOR_KEY=ON")) {
            emulatKey = true;
        } else if (action.equalsIgnoreCase("EMULATOR_KEY=OFF")) {
            emulatKey = false;
        } else if (action.equalsIgnoreCase("ENCODE=UTF8")) {
            encode = ENCODE_UTF8;
        } else if (action.equalsIgnoreCase("ENCODE=GBK")) {
            encode = ENCODE_GBK;
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Power goes off before stop. stop only clears a flag, so the polling thread closes the
        // port later.
        Platform.closeBarcodePower();
        mServiceAdapter.stop();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(TAG, "onBind");
        return null;
    }

    private int mSepKeyCode = KeyEvent.KEYCODE_ENTER;

    /**
     * Called by the decoder once it has a complete barcode.
     */
    private IoHandler mHandler = new IoHandler(){

        @Override
        public void onMessageReceived(IoSession session, Object message) {

            // The message is taken as a ByteBuffer. limit() bytes are copied from its current
            // position, so it must arrive with position 0.
            ByteBuffer bb = (ByteBuffer) message;
            Log.d(TAG, "onMessageReceived:"+ message + " cap:" + bb.limit());
            Intent intent = new Intent();
            intent.setAction(ACTION_BARCODE_SERVICE_BROADCAST);
            byte[] receivedBytes = new byte[bb.limit()];
            bb.get(receivedBytes);
            intent.putExtra(KEY_BARCODE, receivedBytes);

            // pick the charset for the string form of the barcode
            String barcode_str = "";
            // UTF-8 is the fallback if encode matches neither constant.
            String enc = "UTF-8";
            if (encode == ENCODE_UTF8){
                enc = "UTF-8";
            } else if (encode == ENCODE_GBK){
                enc = "GBK";
            }

            try {
                barcode_str = decode(receivedBytes, enc);
            } catch (IOException e) {
                // On a read error nothing is broadcast and no beep plays.
                return;
            }
            // Null means the charset is unsupported; the broadcast still goes out, carrying only
            // the bytes.
            if (barcode_str != null){
                intent.putExtra(KEY_BARCODE_STR ,barcode_str);
            }
            sendBroadcast(intent);

            ///sound play
            if ((mToneGenerator != null) && (toneDurationMs > 0)){
                // Beeps only after a TONE= command has set a positive length.
                mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, toneDurationMs);
            }

        }

        @Override
        public void onExceptionCaught(IoSession session, Throwable cause) {
            Log.d(TAG, "onExceptionCaught:" + cause.getMessage());
        }

    };

    /**
     * Decodes the bytes with the given charset.
     * @param content raw bytes
     * @param encode charset name
     * @return the decoded string, or null if the charset is not supported
     * @throws IOException
     */
    private String decode(byte[] content, String encode) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(content);
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(bis, encode);
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        int len = content.length;
        // One char per byte is always enough, because in both UTF-8 and GBK every char takes at
        // least one byte. Empty input gives a length of 0 and an empty string.
        char[] str = new char[len];
        // A single read fills the array with as many chars as the bytes decode to, and retlen
        // trims the unused tail.
        int retlen = reader.read(str, 0, len);
        bis.close();
        reader.close();
        
        return new String(str, 0 , retlen);
    }
}
