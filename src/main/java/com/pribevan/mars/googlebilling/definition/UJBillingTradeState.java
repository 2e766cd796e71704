/*
 * Holds integer state codes for a billing trade; the values are not contiguous, jumping from 2 to
 * 60.
 */
package com.pribevan.mars.googlebilling.definition;

public class UJBillingTradeState {
	public static final int UJ_PLATFORM_ORDER_CREATED = 0;
	public static final int SUCCESS_TP_PAYMENT = 1;
	public static final int SUCCESS_VERIFY_FROM_UJ_PLATFORM = 2;
	public static final int SUCCESS_ADD_BILLING_LIST_TO_PLAYER = 60;
}
