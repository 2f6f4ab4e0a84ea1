/*
 * An Android key code paired with a meta-state mask, compared by both fields so it can serve as a
 * map key or value.
 */
package com.android.device.input;

public class KeyCodeEntry
{
	public KeyCodeEntry(int keycode, int metastate)
	{
		keyCode = keycode;
		metaState = metastate;
	}

	public KeyCodeEntry(int keycode)
	{
		// Meta state stays 0, meaning no modifiers.
		keyCode = keycode;
	}

	public int getKeyCode()
	{
		return keyCode;
	}

	public int getMetaState()
	{
		return metaState;
	}

	public int hashCode()
	{
		int prime = 31;
		int result = 1;
		result = prime * result + this.keyCode;
		// For key 29 with meta 1, this is 31*1+29=60, then 31*60+1=1861.
		return prime * result + this.metaState;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KeyCodeEntry other = (KeyCodeEntry) obj;
		if (this.keyCode != other.keyCode)
			return false;

		return this.metaState == other.metaState;
	}

	public int keyCode;
	public int metaState;

}
