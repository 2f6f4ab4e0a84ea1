/*
 * Controls a UHF RFID reader over a serial port: each public operation builds a protocol command
 * frame, and write sends its string form through SerialPort. Reader output comes back through
 * onScanResults, is posted to the handler, is parsed into frames by the RespAndNotifyFactory, and
 * is dispatched to protocolHandler, which forwards each response type to the shared RfidCallBack.
 * setRfidOn opens the port, and setRfidCallBack must be called before any response arrives.
 * Continuous inventory is kept alive by a 500 ms watchdog that resends the multi-poll command
 * whenever the reader has been silent that long.
 */
package norbeto.android.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixmenex.uhf.protocol.RespAndNotifyFactory;
import com.ixmenex.uhf.protocol.RespAndNotifyHandler;
import com.ixmenex.uhf.protocol.RespOrNotifyFrame;
import com.ixmenex.uhf.protocol.cmd.CmdDeviceInfo;
import com.ixmenex.uhf.protocol.cmd.CmdFrame;
import com.ixmenex.uhf.protocol.cmd.CmdModemGet;
import com.ixmenex.uhf.protocol.cmd.CmdModemSet;
import com.ixmenex.uhf.protocol.cmd.CmdPaPowerGet;
import com.ixmenex.uhf.protocol.cmd.CmdPaPowerSet;
import com.ixmenex.uhf.protocol.cmd.CmdPollingMulti;
import com.ixmenex.uhf.protocol.cmd.CmdPollingSingle;
import com.ixmenex.uhf.protocol.cmd.CmdPollingStop;
import com.ixmenex.uhf.protocol.cmd.CmdTagDataRead;
import com.ixmenex.uhf.protocol.cmd.CmdTagDataWrite;
import com.ixmenex.uhf.protocol.cmd.CmdTagSelect;
import com.ixmenex.uhf.protocol.resp.RespDeviceInfo;
import com.ixmenex.uhf.protocol.resp.RespModemGet;
import com.ixmenex.uhf.protocol.resp.RespModemSet;
import com.ixmenex.uhf.protocol.resp.RespPaPowerGet;
import com.ixmenex.uhf.protocol.resp.RespPaPowerSet;
import com.ixmenex.uhf.protocol.resp.RespPollingSingle;
import com.ixmenex.uhf.protocol.resp.RespPollingStop;
import com.ixmenex.uhf.protocol.resp.RespTagDataError;
import com.ixmenex.uhf.protocol.resp.RespTagDataRead;
import com.ixmenex.uhf.protocol.resp.RespTagDataWrite;
import com.ixmenex.uhf.protocol.resp.RespTagSelect;
import com.ixmenex.uhf.protocol.type.DeviceInfoType;
import com.ixmenex.uhf.protocol.type.MemBank;
import com.ixmenex.uhf.protocol.utils.ProtocolUtils;

import java.util.List;

/**
 * 类 名：NorbetoRfidJNI
 * 描 述：rfid 相关
 */
public class NorbetoRfidJNI implements SerialPort.ScanCallBack {
    /**
     * Created on the first getInstance call and reused afterwards, so the context argument of
     * later calls is ignored.
     */
    private static NorbetoRfidJNI norbetoRfidJNI;
    private static final String KEY_MSG = "key_msg";


    /**
     * Poll count sent with each multi-poll command: 240 * 256 = 61440.
     */
    private static final int MAX_POLLING_COUNT = 240 * 256;
    /**
     * Static, so the most recently registered callback receives the responses of any instance.
     */
    private static RfidCallBack mRfidCallBack;


    private CmdFrame cmdData;
    private RespAndNotifyFactory factory = new RespAndNotifyFactory();
    /**
     * Set by startMultiPoll and cleared by stopPolling; it is read under this object's lock
     * together with the watchdog rescheduling.
     */
    private boolean isPollingInfinite = false;
    /**
     * Tuning values captured from the latest RespModemGet. They stay 0 until getModem has been
     * answered, and setModem sends them unchanged.
     */
    private int DEFAULT_MIXER_G;
    private int DEFAULT_IF_G;
    private String pc;
    private SerialPort rjni;//通过串口协议 操作rfid


    /**
     * Registers itself as SerialPort's callback, so raw reader output flows into onScanResults.
     * Because the handler field is created along with the instance, construction must happen on a
     * thread with a Looper, and all responses are dispatched on that thread.
     */
    public NorbetoRfidJNI(Context context) {
        if (rjni == null) {
            rjni = new SerialPort(context);
            rjni.setmScanCB(this);
        }
    }

    public static NorbetoRfidJNI getInstance(Context context) {
        if (norbetoRfidJNI == null) {
            norbetoRfidJNI = new NorbetoRfidJNI(context);
        }
        return norbetoRfidJNI;
    }

    /**
     * 打开rfid 功能
     */
    public boolean setRfidOn() {
        Log.i("xlf", "setRfidOn");
        // The hardware info query is delayed 2 s, which gives the port reopened below time before
        // the first command goes out.
        handler.postDelayed(new Runnable() {//延迟2s 发送 获取信息指令
            @Override
            public void run() {
                write(new CmdDeviceInfo(DeviceInfoType.HARDWARE));
            }
        }, 2000);
        // Closing first makes open start from a closed port; the method returns true when openUHF
        // reports a non-negative value.
        rjni.closeUHF();
        return rjni.openUHF() >= 0;
    }

    /**
     * 关闭rfid 功能
     */
    public void setRfidOff() {
        Log.i("xlf", "setRfidOff");
        rjni.closeUHF();
    }

    /**
     * 注册监听
     *
     * @param callBack
     */
    public void setRfidCallBack(RfidCallBack callBack) {
        mRfidCallBack = callBack;
    }

    /**
     * 单次poll
     */
    public void startPollSingle() {
        write(new CmdPollingSingle());
    }

    /**
     * 连续poll
     */
    public void startMultiPoll() {
        Log.i("xlf", "startMultiPoll");
        isPollingInfinite = true;
        // One command already requests 61440 polls; the watchdog scheduled next resends it if
        // output stops for 500 ms.
        write(new CmdPollingMulti(MAX_POLLING_COUNT));//限制poll数量
        handler.postDelayed(infinitePollingThread, 500);
    }

    /**
     * 写EPC区数据
     *
     * @param data
     * @param startAddr
     * @param length
     */
    public void epcWrite(String data, int startAddr, int length) {
        // The command is kept in cmdData, and the data, start address and length are passed to the
        // frame unchanged. The outcome arrives later through protocolHandler, not as a return
        // value.
        cmdData = new CmdTagDataWrite(MemBank.EPC, startAddr, length, data);
        write(cmdData);
    }

    /**
     * 读EPC区数据
     *
     * @param startAddr
     * @param length
     */
    public void epcRead(int startAddr, int length) {
        // Read results come back asynchronously as a callback rather than as a return value.
        cmdData = new CmdTagDataRead(MemBank.EPC, startAddr, length);
        write(cmdData);
    }


    /**
     * 写USER区
     *
     * @param data
     * @param startAddr
     * @param length
     */
    public void userWrite(String data, int startAddr, int length) {
        cmdData = new CmdTagDataWrite(MemBank.USER, startAddr, length, data);
        write(cmdData);

    }


    /**
     * 读USER区
     *
     * @param startAddr
     * @param length
     */
    public void userRead(int startAddr, int length) {
        cmdData = new CmdTagDataRead(MemBank.USER, startAddr, length);
        write(cmdData);
    }

    /**
     * 写RFU区数据
     *
     * @param data
     * @param startAddr
     * @param length
     */
    public void rfuWrite(String data, int startAddr, int length) {
        cmdData = new CmdTagDataWrite(MemBank.RFU, startAddr, length, data);
        write(cmdData);
    }

    /**
     * 读RFU区数据
     *
     * @param startAddr
     * @param length
     */
    public void rfuRead(int startAddr, int length) {
        cmdData = new CmdTagDataRead(MemBank.RFU, startAddr, length);
        write(cmdData);
    }


    /**
     * 写TID 数据
     *
     * @param data
     * @param startAddr
     * @param length
     */
    public void tidWrite(String data, int startAddr, int length) {
        cmdData = new CmdTagDataWrite(MemBank.TID, startAddr, length, data);
        write(cmdData);
    }

    /**
     * 读TID 数据
     *
     * @param startAddr
     * @param length
     */
    public void tidRead(int startAddr, int length) {
        cmdData = new CmdTagDataRead(MemBank.TID, startAddr, length);
        write(cmdData);
    }


    /**
     * 停止盘存
     */
    public void stopPolling() {
        // The stop frame goes out first. Clearing the flag and removing the watchdog under the
        // lock keeps onScanResults from rescheduling it afterwards.
        write(new CmdPollingStop());
        synchronized (this) {
            if (isPollingInfinite) {
                isPollingInfinite = false;
                handler.removeCallbacks(infinitePollingThread);
            }
        }
    }

    /***
     * 选定标签
     */
    public void selectTag(String pc) {
        write(new CmdTagSelect(pc));
    }


    /**
     * 读功放pa
     */
    public void getPa() {
        write(new CmdPaPowerGet());
    }

    /**
     * 设置PA
     *
     * @param dbm 功率值，通过 ProtocolUtils.dbmToPaPower()方法转换为pa电平
     */
    public void setPa(String dbm) {
        write(new CmdPaPowerSet(ProtocolUtils.dbmToPaPower(dbm)));
    }

    /**
     * 读接收灵敏度
     */
    public void getModem() {
        write(new CmdModemGet());
    }

    /**
     * 设置接收灵敏度
     *
     * @param bScr 接收等级, 例：bScr =“B”，为B级。
     */
    public void setModem(String bScr) {
        // bScr is read as hexadecimal, so "B" becomes 11; a non-hex string throws
        // NumberFormatException.
        write(new CmdModemSet(DEFAULT_MIXER_G, DEFAULT_IF_G, Integer.parseInt(bScr, 16)));
    }

    /**
     * 指令回调
     */
    private RespAndNotifyHandler protocolHandler = new RespAndNotifyHandler() {
        private RespPollingSingle latestResp;

        /**
         * 多次盘存接口
         * @param resp
         */
        @Override
        public void handle(RespPollingSingle resp) {
            Log.i("xlf", "RespPollingSingle");
            mRfidCallBack.onRfidResult(resp);
        }

        /**
         * 停止盘存接口
         * @param resp
         */
        @Override
        public void handle(RespPollingStop resp) {
            Log.i("xlf", "RespPollingStop");
            mRfidCallBack.onRfidResult(resp);
        }

        /**
         * 读标签数据接口
         * @param resp
         */
        @Override
        public void handle(RespTagDataRead resp) {
            Log.i("xlf", "RespTagDataRead");
            mRfidCallBack.onRfidResult(resp);
        }

        /**
         * 写标签数据接口
         * @param resp
         */
        @Override
        public void handle(RespTagDataWrite resp) {
            Log.i("xlf", "RespTagDataWrite");
            // Only successful writes are forwarded, so a failed write produces no callback from
            // this handler.
            if (resp.isSuccess()) {
                mRfidCallBack.onRfidResult(resp);
            }
        }

        /**
         * 设备信息接口
         * @param resp
         */
        @Override
        public void handle(RespDeviceInfo resp) {
            Log.i("xlf", "RespDeviceInfo");
            mRfidCallBack.onRfidResult(resp);
        }

        /**
         * 访问失败接口
         * @param resp
         */
        @Override
        public void handle(RespTagDataError resp) {
            Log.i("xlf", "RespTagDataError");
            mRfidCallBack.onRfidResult(resp);
        }

        /**
         * 选定标签接口
         * @param resp
         */
        @Override
        public void handle(RespTagSelect resp) {
            Log.i("xlf", "RespTagSelect");
            mRfidCallBack.onRfidResult(resp);
        }

        /**
         * 功放设置接口
         * @param resp
         */
        @Override
        public void handle(RespPaPowerSet resp) {
            Log.i("xlf", "RespPaPowerSet");
            mRfidCallBack.onRfidResult(resp);
        }

        /**
         * 功放获取接口
         * @param resp
         */
        @Override
        public void handle(RespPaPowerGet resp) {
            Log.i("xlf", "RespPaPowerGet");
            mRfidCallBack.onRfidResult(resp);
        }

        /**
         * 调谐接口
         * @param resp
         */
        @Override
        public void handle(RespModemSet resp) {
            Log.i("xlf", "RespModemSet");
            mRfidCallBack.onRfidResult(resp);
        }

        /**
         * 调谐接口
         * @param resp
         */
        @Override
        public void handle(RespModemGet resp) {
            Log.i("xlf", "RespModemGet");
            // 保存调谐系数，供设置接收灵敏度时使用
            DEFAULT_IF_G = resp.getIfG();
            DEFAULT_MIXER_G = resp.getMixerG();

            mRfidCallBack.onRfidResult(resp);
        }
    };


    /**
     * 内部方法
     *
     * @param CMD
     */
    private void write(final CmdFrame CMD) {
        // The frame's toString is what goes on the wire; every command method funnels through
        // here.
        rjni.sendCmd(CMD.toString());
    }

    @Override
    public void onScanResults(String result) {
        // The message moves parsing and all callbacks onto the handler's thread, whichever thread
        // SerialPort delivers on.
        Message msg = Message.obtain(handler);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MSG, result);
        msg.setData(bundle);
        msg.sendToTarget();
        synchronized (this) {
            // Any output while polling pushes the watchdog back 500 ms, so it only fires after a
            // silent gap.
            if (isPollingInfinite) {
                handler.removeCallbacks(infinitePollingThread);
                handler.postDelayed(infinitePollingThread, 500);
            }
        }
    }

    @Override
    public void onScanResults(String result, int type) {
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.getData().containsKey(KEY_MSG)) {
                // Each frame in the returned list is dispatched in order to the matching handle
                // overload.
                List<RespOrNotifyFrame> frames = factory.receive(msg.getData().getString(KEY_MSG));
                for (RespOrNotifyFrame frame : frames) {
                    frame.handleBy(protocolHandler);
                }
            }
        }
    };
    /**
     * The watchdog: while continuous polling is on, it re-arms itself for 500 ms and then resends
     * the multi-poll command. When the flag is off, it still sends the command once more but does
     * not re-arm.
     */
    private Runnable infinitePollingThread = new Runnable() {
        @Override
        public void run() {
            if (isPollingInfinite) {
                // Removing first keeps at most one pending copy in the queue.
                handler.removeCallbacks(infinitePollingThread);
                handler.postDelayed(infinitePollingThread, 500);
            }
            write(new CmdPollingMulti(MAX_POLLING_COUNT));
        }
    };

    /**
     * 监听
     */
    public interface RfidCallBack {

        /**
         * 单次盘存接口
         *
         * @param resp
         */
        void onRfidResult(RespPollingSingle resp);

        /**
         * 停止盘存接口
         *
         * @param resp
         */
        void onRfidResult(RespPollingStop resp);


        /**
         * 读标签数据接口
         *
         * @param resp
         */
        void onRfidResult(RespTagDataRead resp);

        /**
         * 写标签数据接口
         *
         * @param resp
         */
        void onRfidResult(RespTagDataWrite resp);

        /**
         * 存取错误器标签的应答
         *
         * @param resp
         */
        void onRfidResult(RespTagDataError resp);

        /**
         * 选定标签应答
         *
         * @param resp
         */
        void onRfidResult(RespTagSelect resp);

        /**
         * 设备信息接口
         *
         * @param resp
         */
        void onRfidResult(RespDeviceInfo resp);

        /**
         * 功放设置接口
         *
         * @param resp
         */
        void onRfidResult(RespPaPowerSet resp);

        /**
         * 功放参数读取接口
         */
        void onRfidResult(RespPaPowerGet resp);

        /**
         * 调谐接口
         */
        void onRfidResult(RespModemSet resp);

        /**
         * 调谐接口
         */
        void onRfidResult(RespModemGet resp);
    }
}
