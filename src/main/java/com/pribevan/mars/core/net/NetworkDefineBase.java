package com.pribevan.mars.core.net;

/**
 * Base of NetworkDefine: the states a network task goes through in its agent.
 */
public class NetworkDefineBase {

	/**
	 * NONE: no such task (never queued, or already finished and removed). WAITING: queued behind
	 * other tasks of its agent. TRANSMITTING: being posted. REPLIED / FAILED: the answer or the
	 * error is on its way to the handler on the UI thread.
	 */
	public enum NetState
	{
		NONE,
		WAITING,
		TRANSMITTING,
		REPLIED,
		FAILED,
	};
}
