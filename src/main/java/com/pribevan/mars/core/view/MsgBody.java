package com.pribevan.mars.core.view;

/**
 * The data of one view message: the strings given by the sender, read back by index.
 */
public class MsgBody
{
	private String[] _vars;

	public MsgBody(String[] vars)
	{
		// Null is allowed: SendMessageToViewMgr(0, null) sends a message that carries no data.
		_vars = vars;
	}

	/**
	 * Returns the string at index, or null when the message carries no such entry.
	 */
	public String GetData(int index)
	{
		if(_vars == null || index < 0 || index >= _vars.length)
			return null;
		return _vars[index];
	}
}
