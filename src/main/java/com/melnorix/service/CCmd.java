/*
 * Holds one command record: a command code, a status value and up to MAX_LENGTH data bytes copied
 * into a fixed internal array.
 */
package com.melnorix.service;

public class CCmd
{
	public static final int MAX_LENGTH = 128;
	
	private int 		m_iLength = 0;
	private int 		m_iCommand = 0;
	private int 		m_iStatus = 0;
	private byte[] 	m_bData = new byte[MAX_LENGTH];

	public CCmd()
	{
	}

	public void SetCommand(int command)
	{
		m_iCommand = command;
	}

	public int GetCommand()
	{
		return m_iCommand;
	}

	/**
	 * Copies from data[begin] onward, cutting lengths over MAX_LENGTH, so len 200 copies 128 bytes
	 * and GetLength returns 128.
	 */
	public void SetData(byte[] data, int begin, int len)
	{
		m_iLength = len;
		
		if ( len > MAX_LENGTH )
		{
			m_iLength = MAX_LENGTH;
		}

		for ( int i = 0 ; i < m_iLength ; i++ )
		{
			m_bData[i] = data[i + begin];
		}
	}

	/**
	 * Returns the internal array itself, and bytes past GetLength may be left over from an earlier
	 * SetData.
	 */
	public byte[] GetData()
	{
		return m_bData;
	}

	public int GetLength()
	{
		return m_iLength;
	}

	public void SetStatus(int status)
	{
		m_iStatus = status;
	}

	public int GetStatus()
	{
		return m_iStatus;
	}
}
