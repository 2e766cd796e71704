package com.pribevan.mars.core.plugin;

/**
 * Base of the message router: SendMessage hands a tagged message to the platform that owns the
 * tag. MarsMain routes every SDK message through one instance of it.
 */
public abstract class OperationBase
{
	public abstract void SendMessage(String Tag, String code, String[] data);
}
