/*
 * Builds framed command packets and writes each finished frame to standard output as hex text. The
 * Can_ and Car_ methods put a payload in m_bShort, or use a converted int, and pass it with a
 * command code to SendRequestH77. That method frames it in the shared m_bSend array, so each call
 * overwrites the previous frame. One listener slot is filled by addCarListener and cleared by
 * removeCarListener.
 */
package com.melnorix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melnorix.utils.FalconException;

import java.io.IOException;

public class IOManager extends Service {

	public static final String TAG="CAR";
	public static IOManager INSTANCE= new IOManager();
	
	private ICarListener mCarListener=null;
	byte[] mBuffer=new byte[1024];
	int mBufferLength=0;
	private byte[] 		m_bSend = new byte[1024];
	private byte[] 		m_bShort = new byte[128];
	private byte[] 		mbWakeup={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
	private IOManager(){
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate(){
	}
	
	@Override
	public void onDestroy(){
	}
	
	/**
	 * Only one listener is kept, and a second call replaces the first.
	 */
	public void addCarListener(ICarListener listener) throws FalconException{
		mCarListener=listener;
	}
	
	public void removeCarListener(){
		mCarListener=null;
	}
	
	public void Can_Start()
		throws FalconException, IOException
	{
		m_bShort[0]=0;
		SendRequestH77(0x2004, m_bShort, 1);
	}
	
	public void Can_Stop()
	throws FalconException,IOException
	{
		m_bShort[0] = 0;
		SendRequestH77(0x2005, m_bShort, 1);
	}
	
	public void Car_Start()
	throws FalconException,IOException
	{
		m_bShort[0] = 0;
		SendRequestH77(0x2009, m_bShort, 0);
	}
	
	public void Car_Stop()
	throws FalconException,IOException
	{
		m_bShort[0] = 0;
		SendRequestH77(0x200A, m_bShort, 1);
	}
	
	public void Can_AddFilter(int iFliter)
			throws FalconException, IOException
	{
		// The payload is the four bytes that typeConvert.int2byte returns for the filter value.
		byte ID[] = typeConvert.int2byte(iFliter);
		
		SendRequestH77(0x2007, ID, 4);
	}
	
	public void Can_DelFilter()
		throws FalconException,IOException
	{
		// The payload is m_bShort[0], which every other command method sets to zero.
		SendRequestH77(0x2008, m_bShort, 1);
	}
	
	/**
	 * A frame is AA BB, then the length (payload + 5, low byte first), two zero bytes, the command
	 * (low byte first), the payload and an XOR checksum. A payload or checksum byte equal to 0xAA
	 * gets an extra 0x00 after it, and these inserted bytes are not counted in the length field.
	 */
	private void SendRequestH77(int iCmd, byte[] data, int len)
			throws FalconException,IOException
	{
		int 	i = 0;
		int 	iPostion = 8;
		int 	iCheck = 0;
		StringBuffer buf = null;

		m_bSend[0] = (byte)0xAA;								// head
		m_bSend[1] = (byte)0xBB;								// head

		len += 5;

		m_bSend[2] = (byte)(len & 0xFF);						// Length, low byte
		m_bSend[3] = (byte)((len >> 8) & 0xFF);		// Length, high byte

		m_bSend[4] = 0;
		m_bSend[5] = 0;

		m_bSend[6] = (byte)(iCmd & 0xFF);			// Command: low byte
		m_bSend[7] = (byte)((iCmd >> 8) & 0xFF);	// Command: high byte

		for ( i = 0 ; i < len - 5 ; i++ )				// Data
		{
			m_bSend[iPostion++] = data[i];						// copy

			// escape a head byte inside the payload
			if ( data[i] == (byte)0xAA )
			{
				m_bSend[iPostion++] = (byte)0x00;
			}
		}

		// The checksum starts from the length high byte and XORs every byte from index 4 on. The
		// escape zeros leave it unchanged. For Can_Start this gives 0 ^ 0x04 ^ 0x20 = 0x24, so the
		// whole frame prints as aa bb 6 0 0 0 4 20 0 24.
		iCheck = m_bSend[3];

		for ( i = 4 ; i < iPostion ; i++ )			// do check
		{
			iCheck ^= m_bSend[i];
		}

		m_bSend[iPostion++] = (byte)iCheck;

		if ( iCheck == (byte)0xAA )
		{
			m_bSend[iPostion++] = 0x00;
		}

        buf = new StringBuffer();

        for ( i = 0 ; i < iPostion ; i++ )
        {
            // Masking with 0xFF prints each byte as unsigned, unpadded hex, so 0x06 shows as 6.
            buf.append( Integer.toHexString( 0xFF & (int)m_bSend[i] ) + " " );
        }
        System.out.println( buf.toString() );
    }
}
