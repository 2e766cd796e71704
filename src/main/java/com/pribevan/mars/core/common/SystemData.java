package com.pribevan.mars.core.common;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The settings SystemSetting shares across apps: a serializable key-value store that
 * SystemDataManager writes to and reads from external storage.
 */
public class SystemData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> _values = new HashMap<String, Object>();

	public SystemData()
	{
	}

	public void putValue(String key, String value)
	{
		_values.put(key, value);
	}

	/**
	 * @return the stored value, or null when the key is absent
	 */
	public Object getValue(String key)
	{
		return _values.get(key);
	}
}
