/*
 * Keeps one shared record of the latest vehicle status frame. setBytes decodes a 16-byte frame
 * into the fields, running a debounce step on each turn-signal bit as it is stored. The plain
 * getters return the raw decoded values, and the getStr methods turn them into display text, with
 * the turn-signal text taken from the debounce flags. Until the first setBytes call, every value
 * is the initializer or constructor default.
 */
package com.melnorix.service;

import com.melnorix.utils.FalconException;

public class CCarData
{
	private static CCarData sInstance = new CCarData();

	/**
	 * The debounce methods compare the count before incrementing it, so after a clear frame a
	 * turn-signal bit must read set for MAX_COUNT + 1 frames in a row before its shake flag drops;
	 * with 3 that is four frames.
	 */
	public static final int	MAX_COUNT = 3;	//lights shake filter times

	private static final int 	CAR_DATA_LENGTH = 16;
	private static final double ADC_RATE = 0.141796875;

	/**
	 * The constructor does not reassign mAcc, mAdc, mFrontLight, mRearLight or the shake flags and
	 * counters, so these initializer values are what callers see before the first frame.
	 */
	private boolean		mLeftLight = true;
	private int			mLeftCount = 0;
	private boolean		mLeftShake = false;
	private boolean		mRightLight = true;
	private int			mRightCount = 0;
	private boolean		mRightShake = false;
	private boolean		mNearLight = false;
	private boolean		mFarLight = false;
	private boolean		mBrake = true;
	private boolean		mAlarm = false;
	private boolean		mAcc = true;
	private byte		mAdc = 0;
	private boolean		mRearLight = false;
	private boolean		mFrontLight = false;
	private boolean 	mDoor;
	private byte 		mBackInput;
	private byte 		mBackAdc1;
	private byte 		mBackAdc2;
	private int 		mSpeed;
	private int			mGSensorX;
	private int			mGSensorY;
	private int			mGSensorZ;
	private int			mGSensorOrientation;
	private int			mGSensorShake;

	private CCarData()
	{
		mLeftLight = false;
		mRightLight = false;
		mNearLight = false;
		mFarLight = false;
		mBrake = false;
		mDoor = false;
		mAlarm = false;
		mBackInput = 0;
		mBackAdc1 = 0;
		mBackAdc2 = 0;
		mSpeed = 0;
		mGSensorX = 0;
		mGSensorY = 0;
		mGSensorZ = 0;
		mGSensorOrientation = 0;
		mGSensorShake = 0;
	}

	public static CCarData getInstance()
	{
		return sInstance;
	}

	/**
	 * A clear bit sets mLeftShake and restarts the count, and each later set bit advances it;
	 * getStrLeftLight picks its text from this flag rather than from the raw bit.
	 */
	private void		processLeftLight()
	{
		if ( mLeftLight == false )
		{
			mLeftShake = true;
			mLeftCount = 0;
		}
		else
		{
			if ( mLeftShake )
			{
				if ( mLeftCount++ >= MAX_COUNT )
				{
					mLeftCount = 0;
					mLeftShake = false;
				}
			}
		}
	}

	/**
	 * Same debounce as processLeftLight, applied to the right-signal bit with its own counter and
	 * flag.
	 */
	private void		processRightLight()
	{
		if ( mRightLight == false )
		{
			mRightShake = true;
			mRightCount = 0;
		}
		else
		{
			if ( mRightShake )
			{
				if ( mRightCount++ >= MAX_COUNT )
				{
					mRightCount = 0;
					mRightShake = false;
				}
			}
		}
	}

	/**
	 * Both sz and the array must hold at least CAR_DATA_LENGTH bytes, and bytes past index 15 are
	 * ignored. Each debounce call comes right after its bit is stored because it reads the new
	 * value.
	 */
	public void setBytes(byte[] data, int sz)throws FalconException{
		if(data==null){
			throw new FalconException("setBytes data null");
		}
		if ( sz < CAR_DATA_LENGTH || data.length < CAR_DATA_LENGTH){
			throw new FalconException("setBytes data length illegal");
		}

		mAdc		= data[0];
		// Byte 1 is a bit field: bits 0 to 5 are far, near, right, left, front and rear lights;
		// bits 6 and 7 are not read.
		mFarLight	= ( data[1]      & 0x01 ) == 1;
		mNearLight	= ( data[1] >> 1 & 0x01 ) == 1;
		mRightLight	= ( data[1] >> 2 & 0x01 ) == 1;
		processRightLight();
		mLeftLight	= ( data[1] >> 3 & 0x01 ) == 1;
		processLeftLight();
		mFrontLight = ( data[1] >> 4 & 0x01 ) == 1;
		mRearLight  = ( data[1] >> 5 & 0x01 ) == 1;
		// Bytes 2, 3, 4 and 10 count as true only when exactly 1, so a value such as 2 or 0xFF
		// reads as false.
		mBrake		= data[2] == 1;
		mDoor = data[3] == 1;
		mAlarm = data[4] == 1;
		mBackInput = data[5];
		mBackAdc1 = data[6];
		mBackAdc2 = data[7];
		// Speed is a big-endian unsigned 16-bit value from bytes 8 and 9, and the 0xff masks stop
		// sign extension. For example, 0x01, 0x2C gives 300, and 0xFF, 0xFF gives 65535 rather
		// than a negative number.
		mSpeed = (data[8] & 0xff) << 8;
		mSpeed |= data[9] & 0xff;
		mAcc = data[10] == 1;
		// The G-sensor bytes are stored unsigned, from 0 to 255.
		mGSensorX = data[11] & 0xff;
		mGSensorY = data[12] & 0xff;
		mGSensorZ = data[13] & 0xff;
		mGSensorOrientation = data[14] & 0xff;
		mGSensorShake = data[15] & 0xff;
	}

	/**
	 * Gives a one-line dump of the decoded fields that leaves out ACC and the G-sensor values.
	 * mAdc and the back inputs print as signed bytes, so 0xC8 shows as -56.
	 */
	public String print()
	{
		return new StringBuffer()
			.append( "ADC:" ).append( mAdc )
			.append( " FarLight:" ).append( mFarLight )
			.append( " NearLight:" ).append( mNearLight )
			.append( " RightLight:" ).append( mRightLight )
			.append( " LeftLight:" ).append( mLeftLight )
			.append( " FrontLight:" ).append( mFrontLight )
			.append( " RearLight:" ).append( mRearLight )
			.append( " Brake:" ).append( mBrake )
			.append( " Door:" ).append(mDoor)
			.append( " Alarm:" ).append( mAlarm )
			.append( " BackInput:" ).append( mBackInput )
			.append( " BackAdc1:" ).append( mBackAdc1 )
			.append( " BackAdc2:" ).append( mBackAdc2 )
			.append( " Speed:" ).append( mSpeed )
			.toString();
	}

	public byte 		getAdc()
	{
		return mAdc;
	}

	public String getStrAdc()
	{
		// The byte is read unsigned, scaled, then offset: 100 gives 100 * 0.141796875 + 0.7 =
		// 14.8796875, and 0xFF gives 36.858203125.
		double x = ( mAdc & 0xff ) * ADC_RATE;
		x = 0.7 + x;
		return x + "";
	}
	
	public boolean 	getRearLight()
	{
		return mRearLight;
	}

	public String getStrRearLight()
	{
		return "\ufffd\ufffd";
	}

	public boolean 	getFrontLight()
	{
		return mFrontLight;
	}

	public String getStrFrontLight()
	{
		return "\ufffd\ufffd";
	}

	public boolean 	getLeftLight()
	{
		return mLeftLight;
	}

	public String getStrLeftLight()
	{
		// The text follows the debounce flag, so it keeps the first string for the frames after
		// the bit was last clear.
		if ( mLeftShake )
		{
			return "\ufffd\ufffd\u02f8\ufffd\ufffd\ufffd\ufffd";
		}
		else
		{
			return "\ufffd\ufffd";
		}
	}

	public boolean 	getRightLight()
	{
		return mRightLight;
	}

	public String getStrRightLight()
	{
		if ( mRightShake )
		{
			return "\ufffd\ufffd\u02f8\ufffd\ufffd\ufffd\ufffd";
		}
		else
		{
			return "\ufffd\ufffd";
		}
	}

	public boolean 	getNearLight()
	{
		return mNearLight;
	}

	public String getStrNearLight()
	{
		return "\ufffd\ufffd";
	}

	public boolean 	getFarLight()
	{
		return mFarLight;
	}

	public String getStrFarLight()
	{
		return "\ufffd\ufffd";
	}

	public boolean 	getBrake()
	{
		return mBrake;
	}

	public String getStrBrake()
	{
		return mBrake ? "\ufffd\u027f\ufffd" : "\ufffd\ufffd\ufffd\ufffd";
	}

	public boolean 	getDoor()
	{
		return mDoor;
	}

	public String getStrDoor()
	{
		return "\ufffd\ufffd";
	}

	public boolean 	getAlarm()
	{
		return mAlarm;
	}

	public String getStrAlarm()
	{
		return mAlarm ? "\ufffd\u0377\ufffd" : "\ufffd\ufffd\ufffd\ufffd";
	}

	public byte 		getBackInput()
	{
		return mBackInput;
	}

	public byte    getBackAdc1()
	{
		return mBackAdc1;
	}

	public byte    getBackAdc2()
	{
		return mBackAdc2;
	}

	public int 		getSpeed()
	{
		return mSpeed;
	}

	public boolean 	getAcc()
	{
		return mAcc;
	}

	public String getStrAcc()
	{
		return mAcc ? "ACC OFF" : "ACC ON";
	}

	public String getStrGSensor(){
		StringBuffer buf=new StringBuffer();
		buf.append("X:").append(mGSensorX);
		buf.append(" Y:").append(mGSensorY);
		buf.append(" Z:").append(mGSensorZ);
		buf.append(" O:").append(mGSensorOrientation);
		buf.append(" S:").append(mGSensorShake);
		return buf.toString();
	}
}
