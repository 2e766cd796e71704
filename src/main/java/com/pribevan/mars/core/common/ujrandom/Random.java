package com.pribevan.mars.core.common.ujrandom;

/**
 * Random numbers of the SDK. GetRandom gives the first field of NetworkDefine.En_ProtoString,
 * whose second field is 666 minus it, so both stay positive.
 */
public class Random
{
	private static final java.util.Random _random = new java.util.Random();

	/**
	 * @return a random number from 1 to 665
	 */
	public static int GetRandom()
	{
		return 1 + _random.nextInt(665);
	}
}
