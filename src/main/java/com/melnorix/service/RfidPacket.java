/*
 * Reassembles one reader response frame from a byte stream and decodes its header. putByte is fed
 * one byte at a time and uses three flags to find the 0xAA 0xBB start marker, drop stuffing bytes
 * and store everything after the marker in a 256-byte buffer. isComplete then checks the
 * little-endian length word against the stored byte count. When they match it fills the device id,
 * command, status and payload fields that the getters return. clean() resets the parser, and a
 * static table turns command codes into names for logging.
 */
package com.melnorix.service;

import android.util.Log;

import java.util.HashMap;

public class RfidPacket {
	
	/**
	 * Capacity of the receive buffer: putByte resets on the byte after it fills, and isComplete
	 * rejects declared lengths of 256 or more.
	 */
	final private int DATA_LENGTH = 256;
	

	public RfidPacket()
	{
		mbData = new byte[DATA_LENGTH];
		miDataIndex = 0;
		// The flags already default to false; clean() also clears the payload reference, so
		// getActualData() returns null until a frame decodes.
		clean();
	}
	
	/**
	 * Copies all 256 buffer bytes and the decoded header, but parser state starts fresh (index 0,
	 * flags false), so the copy cannot resume an unfinished frame. The payload array is shared
	 * rather than duplicated, because getActualData returns the field itself.
	 */
	public RfidPacket(RfidPacket rfidPacket)
	{
		mbData = new byte[DATA_LENGTH];
		miDataIndex = 0;
		for(int i=0; i < DATA_LENGTH; i++)
		{
			mbData[i] = rfidPacket.getData(i);
		}
		miLength = rfidPacket.getLength();
		miDeviceId = rfidPacket.getDeviceId();
		miCmd = rfidPacket.getCmd();
		miStatus = rfidPacket.getStatus();
		mbDataActural = rfidPacket.getActualData();
	}
	
	/**
	 * Success value to compare getStatus() against; the command codes below are the values
	 * isComplete decodes into miCmd.
	 */
	static public final int STATUS_SUCC = 0x0000;
	static public final int COM_GET_HARDMODEL = 0x0104;
	static public final int COM_CONFIG_ISOTYPE = 0x0108;
	static public final int COM_PCD_ANTENNA = 0x010C;
	static public final int COM_REQUEST_A = 0x0201;
	static public final int COM_ANTICOLL = 0x0202;
	static public final int COM_SELECT = 0x0203;
	static public final int COM_HLTA = 0x0204;
	static public final int COM_AUTHEN = 0x0207;
	static public final int COM_M1_READ = 0x0208;
	static public final int COM_M1_WRITE = 0x0209;
	static public final int COM_M1_INIT_VALUE = 0x020A;
	static public final int COM_M1_READ_VALUE = 0x020B;
	static public final int COM_M1_DECREMENT = 0x020C;
	static public final int COM_M1_INCREMENT = 0x020D;
	static public final int COM_M1_RESTORE = 0x020E;
	static public final int COM_M1_TRANSFER = 0x020F;
	static public final int COM_TYPEA_RESET = 0x0210;
	static public final int COM_TYPEA_COS = 0x0211;
	static public final int COMUL_PCD_ANTICOL = 0x0212;
	static public final int COMUL_PCD_WRITE = 0x0213;
	static public final int COM_TYPEB_RESET = 0x0301;
	static public final int COM_HLT_B = 0x0302;
	static public final int COM_CL_DESELECT = 0x0303;
	static public final int COM_RF020_CHECK = 0x0401;
	static public final int COM_RF020_READ = 0x0402;
	static public final int COM_RF020_WRITE = 0x0403;
	static public final int COM_RF020_LOCK = 0x0404;
	static public final int COM_RF020_COUNT = 0x0405;
	static public final int COM_RF020_DESELECT = 0x0406;
	static public final int COM_SELECT_SR = 0x0501;
	static public final int COM_COMPLETION_SR = 0x0502;
	static public final int COM_READ_SR176 = 0x0503;
	static public final int COM_WRITE_SR176 = 0x0504;
	static public final int COM_PROTECT_SR176 = 0x0505;
	static public final int COM_READ_SR4K = 0x0506;
	static public final int COM_WRITE_SR4K = 0x0507;
	static public final int COM_AUTH_SR4K = 0x0508;
	static public final int COM_GETUID_SR4K = 0x0509;
	static public final int COM_PROTECT_SR4K = 0x050A;
	static public final int COM_15693_INVENTORY16 = 0x1000;
	static public final int COM_15693_INVENTORY = 0x1001;
	static public final int COM_15693_STAY_QUIET = 0x1002;
	static public final int COM_15693_SELECT = 0x1003;
	static public final int COM_15693_RESET_TO_READY = 0x1004;
	static public final int COM_15693_READ_SM = 0x1005;
	static public final int COM_15693_WRITE_SM = 0x1006;
	static public final int COM_15693_LOCK_BLOCK = 0x1007;
	static public final int COM_15693_WRITE_AFI = 0x1008;
	static public final int COM_15693_LOCK_AFI = 0x1009;
	static public final int COM_15693_WRITE_DSFID = 0x100A;
	static public final int COM_15693_LOCK_DSFID = 0x100B;
	static public final int COM_15693_GET_SYSTEM_INFO = 0x100C;
	static public final int COM_15693_GET_MULTIBLOCK_SECURITY = 0x100D;
	static public final int COM_ALL_ISO14443A_QUERY_UID = 0x1101;
	static public final int COM_ALL_ISO14443A_READ = 0x1102;
	static public final int COM_ALL_ISO14443A_WRITE = 0x1103;
	static public final int COM_ALL_ISO14443A_INITVALUE = 0x1104;
	static public final int COM_ALL_ISO14443A_READVALUE = 0x1105;
	static public final int COM_ALL_ISO14443A_INCREMENT = 0x1106;
	static public final int COM_ALL_ISO14443A_DECREMENT = 0x1107;
	static public final int COM_ALL_ISO14443A_SELECT = 0x1108;
	static public final int COM_ALL_ISO14443A_AUTHENWRITE = 0x1109;
	static public final int COM_ALL_ISO14443A_READCONTINUOUS = 0x110A;
	static public final int PSAM_RESET = 0x1200;
	static public final int PSAM_COS = 0x1201;
	
	/**
	 * Code-to-name table filled once in the static block; getCmdName looks up miCmd here and gets
	 * null for any code that is not registered.
	 */
	static private HashMap<Integer, String> mHashMap = new HashMap<Integer,String>();
	
	private byte[] mbData;
	/**
	 * Count of bytes stored since the last start marker, and also the next write position in
	 * mbData.
	 */
	private int miDataIndex;
	private int miLength;
	private int miDeviceId;
	private int miCmd;
	private int miStatus;
	private byte[] mbDataActural;
	
	/**
	 * mbPrefix1 marks a 0xAA seen, mbPrefix2 marks the full 0xAA 0xBB marker seen with data now
	 * being collected, and mbDataTrans means the next byte is a stuffing byte to drop.
	 */
	private boolean mbPrefix1;
	private boolean mbPrefix2;
	private boolean mbDataTrans;
	
	/**
	 * Each name string matches its constant's identifier, and every constant except STATUS_SUCC is
	 * registered.
	 */
	static
	{
		mHashMap.put(COM_GET_HARDMODEL, "COM_GET_HARDMODEL");
		mHashMap.put(COM_CONFIG_ISOTYPE, "COM_CONFIG_ISOTYPE");
		mHashMap.put(COM_PCD_ANTENNA, "COM_PCD_ANTENNA");
		//Mifare one 指令
		mHashMap.put(COM_REQUEST_A, "COM_REQUEST_A");
		mHashMap.put(COM_ANTICOLL, "COM_ANTICOLL");
		mHashMap.put(COM_SELECT, "COM_SELECT");
		mHashMap.put(COM_HLTA, "COM_HLTA");
		mHashMap.put(COM_AUTHEN, "COM_AUTHEN");
		mHashMap.put(COM_M1_READ, "COM_M1_READ");
		mHashMap.put(COM_M1_WRITE, "COM_M1_WRITE");
		mHashMap.put(COM_M1_INIT_VALUE, "COM_M1_INIT_VALUE");
		mHashMap.put(COM_M1_READ_VALUE, "COM_M1_READ_VALUE");
		mHashMap.put(COM_M1_DECREMENT, "COM_M1_DECREMENT");
		mHashMap.put(COM_M1_INCREMENT, "COM_M1_INCREMENT");
		mHashMap.put(COM_M1_RESTORE, "COM_M1_RESTORE");
		mHashMap.put(COM_M1_TRANSFER, "COM_M1_TRANSFER");
		//COS指令
		mHashMap.put(COM_TYPEA_RESET, "COM_TYPEA_RESET");
		mHashMap.put(COM_TYPEA_COS, "COM_TYPEA_COS");
		mHashMap.put(COMUL_PCD_ANTICOL, "COMUL_PCD_ANTICOL");
		mHashMap.put(COMUL_PCD_WRITE, "COMUL_PCD_WRITE");
		//TYPEB指令
		mHashMap.put(COM_TYPEB_RESET, "COM_TYPEB_RESET");
		mHashMap.put(COM_HLT_B, "COM_HLT_B");
		mHashMap.put(COM_CL_DESELECT, "COM_CL_DESELECT");
		//RF020指令
		mHashMap.put(COM_RF020_CHECK, "COM_RF020_CHECK");
		mHashMap.put(COM_RF020_READ, "COM_RF020_READ");
		mHashMap.put(COM_RF020_WRITE, "COM_RF020_WRITE");
		mHashMap.put(COM_RF020_LOCK, "COM_RF020_LOCK");
		mHashMap.put(COM_RF020_COUNT, "COM_RF020_COUNT");
		mHashMap.put(COM_RF020_DESELECT, "COM_RF020_DESELECT");
		//SR176指令
		mHashMap.put(COM_SELECT_SR, "COM_SELECT_SR");
		mHashMap.put(COM_COMPLETION_SR, "COM_COMPLETION_SR");
		mHashMap.put(COM_READ_SR176, "COM_READ_SR176");
		mHashMap.put(COM_WRITE_SR176, "COM_WRITE_SR176");
		mHashMap.put(COM_PROTECT_SR176, "COM_PROTECT_SR176");
		//SR4K指令
		mHashMap.put(COM_READ_SR4K, "COM_READ_SR4K");
		mHashMap.put(COM_WRITE_SR4K, "COM_WRITE_SR4K");
		mHashMap.put(COM_AUTH_SR4K, "COM_AUTH_SR4K");
		mHashMap.put(COM_GETUID_SR4K, "COM_GETUID_SR4K");
		mHashMap.put(COM_PROTECT_SR4K, "COM_PROTECT_SR4K");
		//ISO15693指令
		mHashMap.put(COM_15693_INVENTORY16, "COM_15693_INVENTORY16");
		mHashMap.put(COM_15693_INVENTORY, "COM_15693_INVENTORY");
		mHashMap.put(COM_15693_STAY_QUIET, "COM_15693_STAY_QUIET");
		mHashMap.put(COM_15693_SELECT, "COM_15693_SELECT");
		mHashMap.put(COM_15693_RESET_TO_READY, "COM_15693_RESET_TO_READY");
		mHashMap.put(COM_15693_READ_SM, "COM_15693_READ_SM");
		mHashMap.put(COM_15693_WRITE_SM, "COM_15693_WRITE_SM");
		mHashMap.put(COM_15693_LOCK_BLOCK, "COM_15693_LOCK_BLOCK");
		mHashMap.put(COM_15693_WRITE_AFI, "COM_15693_WRITE_AFI");
		mHashMap.put(COM_15693_LOCK_AFI, "COM_15693_LOCK_AFI");
		mHashMap.put(COM_15693_WRITE_DSFID, "COM_15693_WRITE_DSFID");
		mHashMap.put(COM_15693_LOCK_DSFID, "COM_15693_LOCK_DSFID");
		mHashMap.put(COM_15693_GET_SYSTEM_INFO, "COM_15693_GET_SYSTEM_INFO");
		mHashMap.put(COM_15693_GET_MULTIBLOCK_SECURITY, "COM_15693_GET_MULTIBLOCK_SECURITY");
		//ISO14443A指令
		mHashMap.put(COM_ALL_ISO14443A_QUERY_UID, "COM_ALL_ISO14443A_QUERY_UID");
		mHashMap.put(COM_ALL_ISO14443A_READ, "COM_ALL_ISO14443A_READ");
		mHashMap.put(COM_ALL_ISO14443A_WRITE, "COM_ALL_ISO14443A_WRITE");
		mHashMap.put(COM_ALL_ISO14443A_INITVALUE, "COM_ALL_ISO14443A_INITVALUE");
		mHashMap.put(COM_ALL_ISO14443A_READVALUE, "COM_ALL_ISO14443A_READVALUE");
		mHashMap.put(COM_ALL_ISO14443A_INCREMENT, "COM_ALL_ISO14443A_INCREMENT");
		mHashMap.put(COM_ALL_ISO14443A_DECREMENT, "COM_ALL_ISO14443A_DECREMENT");
		mHashMap.put(COM_ALL_ISO14443A_SELECT, "COM_ALL_ISO14443A_SELECT");
		mHashMap.put(COM_ALL_ISO14443A_AUTHENWRITE, "COM_ALL_ISO14443A_AUTHENWRITE");
		mHashMap.put(COM_ALL_ISO14443A_READCONTINUOUS, "COM_ALL_ISO14443A_READCONTINUOUS");
		//PSAM指令
		mHashMap.put(PSAM_RESET, "PSAM_RESET");
		mHashMap.put(PSAM_COS, "PSAM_COS");
	}
	
	// Frames start with 0xAA 0xBB; an 0xAA inside the payload is followed by a stuffing byte that is dropped
	public void putByte(byte data)
	{
		// When the buffer is full the incoming byte is discarded and the parser resets, so an
		// overlong frame is lost instead of writing past the array.
		if(miDataIndex >= DATA_LENGTH)
		{
			clean();
			return;
		}
		Log.d("RfidResponse", "putByte:" + Integer.toHexString(data & 0xFF));
		
		if(mbDataTrans)
		{
			// skip the stuffing byte after an escaped 0xAA
			mbDataTrans = false;
			
			return;
		}
		
		if((byte)0xAA == data)
		{
			// Outside a frame, 0xAA arms the marker, and a second 0xAA before any 0xBB cancels it.
			if(!mbPrefix1)
			{
				mbPrefix1 = true;
				mbPrefix2 = false;
			}
			else
			{
				if(!mbPrefix2)
				{
					mbPrefix1 = false;
					mbPrefix2 = false;
				}
				else
				{
					// Inside a frame 0xAA is real data, and the flag drops the byte after it; for
					// example 41 AA 00 42 stores 41 AA 42.
					mbDataTrans = true;
					mbData[miDataIndex++] = data;
				}
			}
			
			return;
		}
		
		if((byte)0xBB == data)
		{
			if(!mbPrefix1)
			{
				return;
			}
			else
			{
				if(!mbPrefix2)
				{
					// The full 0xAA 0xBB marker starts a frame, so collection restarts at index 0
					// and any partial bytes are overwritten.
					mbPrefix2 = true;
					miDataIndex = 0;
					mbDataTrans = false;
				}
				else
				{
					// Once both flags are set they stay set until clean(). A later 0xAA 0xBB is
					// therefore stored as data 0xAA with the 0xBB dropped as stuffing, not taken
					// as a new marker.
					mbData[miDataIndex++] = data;
				}
			}
			
			return;
		}
		
		if(!mbPrefix1)
		{
			return;
		}
		else
		{
			if(!mbPrefix2)
			{
				// 0xAA followed by a byte other than 0xAA or 0xBB is not a marker, so the parser
				// goes back to waiting.
				mbPrefix1 = false;
			}
			else
			{
				mbData[miDataIndex++] = data;
			}
		}
		
	}
	
	/**
	 * Resets the parser to hunt for a new marker; the bytes in mbData stay, and only the index
	 * moves back to 0.
	 */
	public void clean()
	{
		mbPrefix1 = false;
		mbPrefix2 = false;
		mbDataTrans = false;
		miDataIndex = 0;
		mbDataActural = null;
	}
	
	public boolean isComplete()
	{
		// The first two stored bytes give the length, low byte first; for example 0x08 0x00 gives
		// 8.
		miLength = ((((short)mbData[0] & 0xFF)) | (((short)mbData[1] & 0xFF) << 8)) & 0xFFFF;
		if(miLength >= DATA_LENGTH)
		{
			return false;
		}
		// Lengths up to 5 are rejected. 6 is the smallest accepted frame: device id, command,
		// status and one trailing byte.
		if(miLength <= 5)
		{
			return false;
		}
		// The stored count must equal the length plus the two length bytes; until then the frame
		// is still arriving. For length 8 that is 10 bytes, at indices 0 to 9.
		if(miDataIndex != (miLength + 2))
		{
			return false;
		}
		
		// Device id and command are also read low byte first, at offsets 2-3 and 4-5.
		miDeviceId = ((((int)mbData[2] & 0xFF)) | (((int)mbData[3] & 0xFF) << 8)) & 0xFFFF;
		miCmd = ((((int)mbData[4] & 0xFF)) | (((int)mbData[5] & 0xFF) << 8)) & 0xFFFF;
		// Status is the raw signed byte, so values from 0x80 upward come out negative; for example
		// 0xFF gives -1.
		miStatus = mbData[6];
		// The payload is bytes 7 through miLength, so the last stored byte at miLength + 1 is not
		// copied. For length 8 the payload is mbData[7] and mbData[8]. With length 6 nothing is
		// copied, and mbDataActural keeps its earlier value, which is null after clean().
		if(miLength > 6)
		{
			mbDataActural = new byte[miLength - 6];
			for(int i=0; i < (miLength - 6); i++)
			{
				mbDataActural[i] = mbData[7+i];
			}
		}
		
		return true;
	}
	
	/**
	 * getLength reflects the last isComplete call even when that call failed, because the length
	 * is read before the checks; the other header fields change only on success.
	 */
	public int getLength()
	{
		return miLength;
	}
	
	public int getDeviceId()
	{
		return miDeviceId;
	}
	
	public int getCmd()
	{
		return miCmd;
	}
	
	public int getStatus()
	{
		return miStatus;
	}
	
	public byte[] getActualData()
	{
		return mbDataActural;
	}
	
	/**
	 * Each byte is written in lowercase hex without zero padding and followed by a space, so
	 * {0x05, 0xAB} becomes "5 ab ".
	 */
	public String getActualDataHex()
	{
		if(null == mbDataActural)
		{
			return null;
		}
		
		StringBuffer stringBuffer = new StringBuffer();
		for(int i=0; i < mbDataActural.length; i++)
		{
			stringBuffer.append(Integer.toHexString(mbDataActural[i] & 0xFF));
			stringBuffer.append(" ");
		}
		
		return stringBuffer.toString();
	}
	
	/**
	 * Raw access to the receive buffer, including the length and header bytes; an index outside 0
	 * to 255 throws ArrayIndexOutOfBoundsException.
	 */
	public byte getData(int index)
	{
		return mbData[index];
	}
	
	/**
	 * Reflects the command from the last successful isComplete(). Before that miCmd is 0, which
	 * has no entry, so the result is null.
	 */
	public String getCmdName()
	{
		return mHashMap.get(miCmd);
	}
}
