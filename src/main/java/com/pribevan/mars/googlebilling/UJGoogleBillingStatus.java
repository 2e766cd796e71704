/*
 * Billing-service states as bit flags packed into one int, with helpers to replace, add, clear and
 * test flags.
 */
package com.pribevan.mars.googlebilling;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UJGoogleBillingStatus
{
	@Retention(RetentionPolicy.SOURCE)
	public @interface BillingStatus {}

	public static final int BILLING_STATUS_NOT_INIT								= 0b0000000;
	public static final int BILLING_STATUS_SERVICE_NOT_READY					= 0b0100000;
	public static final int BILLING_STATUS_GET_PRODUCT_LIST_SUCCESS				= 0b0000001;
	public static final int BILLING_STATUS_BILLING_SERVICE_INIT_SUCCESS			= 0b0000010;
	public static final int BILLING_STATUS_QUERY_INVENTORY_SUCCESS				= 0b0000100;
	public static final int BILLING_STATUS_IS_BILLING							= 0b0010000;
	public static final int BILLING_STATUS_RSA_KEY_NOT_MATCH					= -1;
	
	
	/**
	 * Starts at 0, the value of BILLING_STATUS_NOT_INIT.
	 */
	private @BillingStatus int mCurBillingStatus = 0;
	
	public void setCurBillingStatus(@BillingStatus int status) { mCurBillingStatus = status; }
	public @BillingStatus int getCurBillingStatus() { return mCurBillingStatus; }
	
	public void addBillingStatus(@BillingStatus int status)
	{
		// Each positive constant is a single bit, so flags combine: adding 0b0000001 and then
		// 0b0000010 gives 0b0000011, and removing 0b0000010 leaves 0b0000001.
		if(containsStatus(status))
			return;
		mCurBillingStatus |= status;
	}
	
	public void removeBillingStatus(@BillingStatus int status)
	{
		if(containsStatus(status))
			mCurBillingStatus &= ~status;
	}
	
	/**
	 * True when any bit is shared, so 0 (NOT_INIT) never tests true and -1 (RSA_KEY_NOT_MATCH)
	 * tests true whenever any bit is set.
	 */
	public boolean containsStatus(@BillingStatus int status)
	{
		return (mCurBillingStatus & status) != 0;
	}
}
