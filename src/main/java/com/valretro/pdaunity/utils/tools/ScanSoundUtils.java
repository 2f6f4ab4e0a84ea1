/*
 * Plays short scan-feedback sounds and triggers vibration for the whole app through one shared
 * instance. The first call to getInstance creates that instance, which builds a SoundPool and
 * loads nine raw sound resources under integer keys 1 to 9. playSound maps each ScanSound value to
 * one of those keys, and scansoundTrueOrFalse picks the success or error sound from a boolean. The
 * Context passed to that first call is kept for vibrate, and contexts passed to later calls are
 * ignored.
 */
package com.valretro.pdaunity.utils.tools;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;

import com.valretro.pdaunity.R;

import java.util.HashMap;

/**
 * 扫描音效类
 */
public class ScanSoundUtils {

    private SoundPool soundPool;
    /**
     * Maps the fixed keys 1 to 9 used in playSound to the sound IDs that SoundPool.load returns.
     */
    private HashMap<Integer, Integer> soundMap;
    private Context mContext;

    /**
     * 单例模式
     */
    private ScanSoundUtils(Context context) {
        this.mContext = context;
        init(context);
    }

    /**
     * 单例模式
     */
    private static ScanSoundUtils _instance;

    /**
     * 单例模式
     */
    public static ScanSoundUtils getInstance(Context context) {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building a sound pool.
        if (_instance == null) {
            synchronized (ScanSoundUtils.class) {
                if (_instance == null) {
                    _instance = new ScanSoundUtils(context);
                }
            }
        }
        return _instance;
    }

    private void init(Context context) {
        // SoundPool.Builder exists only from API 21, so older versions use the deprecated
        // constructor with the same limit of three streams and the music stream type.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(3);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        }
        soundMap = new HashMap<>();
        // load works asynchronously, so a play issued before a sound finishes loading is not
        // heard. Each key here must match the case that plays it in playSound.
        soundMap.put(1, soundPool.load(context, R.raw.scanok, 1));//扫描成功
        soundMap.put(2, soundPool.load(context, R.raw.error, 1));//扫描错误
        soundMap.put(3, soundPool.load(context, R.raw.warning, 1));//扫描警告
        soundMap.put(4, soundPool.load(context, R.raw.repeat, 1));//扫描单号重复
        soundMap.put(5,soundPool.load(context, R.raw.dong,1));//声音1
        soundMap.put(6,soundPool.load(context, R.raw.cang,1));//声音2
        soundMap.put(7,soundPool.load(context, R.raw.wen,1));//声音3
        soundMap.put(8,soundPool.load(context, R.raw.audio_intercept,1));//单号截取
        soundMap.put(9,soundPool.load(context, R.raw.audio_route_temperature,1));//路由温度
    }

    /**
     * 播放提示音
     * @param sound 提示音枚举类型{@link ScanSound}
     */
    public void playSound(ScanSound sound) {
        switch (sound) {
            case SOUND_TYPE_SUCCESS:
                // The arguments are left and right volume 1, priority 0, loop 0 (play once) and
                // rate 1 (normal speed); every case below uses the same values.
                soundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
                break;
            case SOUND_TYPE_ERR:
                soundPool.play(soundMap.get(2), 1, 1, 0, 0, 1);
                break;
            case SOUND_TYPE_WARNING:
                soundPool.play(soundMap.get(3), 1, 1, 0, 0, 1);
                break;
            case SOUND_TYPE_REPEAT:
                soundPool.play(soundMap.get(4), 1, 1, 0, 0, 1);
                break;
                //播放新的声音
            case SOUND_VALRETRO_DONG:
                soundPool.play(soundMap.get(5), 1, 1, 0, 0, 1);
                break;
            case SOUND_VALRETRO_CANG:
                soundPool.play(soundMap.get(6), 1, 1, 0, 0, 1);
                break;
            case SOUND_VALRETRO_WEN:
                soundPool.play(soundMap.get(7), 1, 1, 0, 0, 1);
                break;
            case SOUND_VALRETRO_INTERCEPT:
                soundPool.play(soundMap.get(8), 1, 1, 0, 0, 1);
                break;
            case SOUND_VALRETRO_ROUTE_TEMP:
                soundPool.play(soundMap.get(9), 1, 1, 0, 0, 1);
                break;
            default:
                break;
        }
    }

    /**
     * 震动
     */
    public void vibrate(long milliseconds) {
        try {
            // If the service is missing or the call throws, the exception is logged and the device
            // does not vibrate.
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
        } catch (Exception e) {
            Log.e("震动：" + e.toString());
        }
    }

    /**
     * 判断播放哪个声音
     */
    public void scansoundTrueOrFalse(boolean trueOrFalse) {
        if (trueOrFalse) {
            playSound(ScanSound.SOUND_TYPE_SUCCESS);
        } else {
            playSound(ScanSound.SOUND_TYPE_ERR);
        }
    }
}
