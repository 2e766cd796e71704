/*
 * Integer codes shared with the billing code: server protocol numbers, actions for the purchase
 * server, and billing-client action types, grouped into separate numeric ranges.
 */
package com.pribevan.mars.GoogleIAB;

public class UJBillingDefine 
{
	// ============= const ==============
	// -------PROTOCOL_ define ------------
	public static final int PLATFORM_ANDROID = 1 ;			
	/**
	 * Protocol codes are not contiguous; 4 is skipped between update purchase and order list.
	 */
	public static final int PROTOCOL_PURCHASE = 1 ;
	public static final int PROTOCOL_VERIFY_GOOGLE_PURCHASE = 2 ;				
	public static final int PROTOCOL_UPDATE_PURCHASE = 3 ;	
	public static final int PROTOCOL_REQUEST_UJ_ORDER_LIST = 5 ;
	public static final int PROTOCOL_REQUEST_ALL_PRODUCT_ID = 6 ;        //请求所有商品id 安卓使用
	public static final int PROTOCOL_REQUEST_All_PRODUCT_ID_IOS = 7 ;
	public static final int PROTOCOL_REQUEST_VERIFY_ANDROID_SUBSCRIPTION = 8 ;  //google play订阅验证
	public static final int PROTOCOL_REQUEST_VERIFY_IOS_SUBSCRIPTION = 9 ;      //ios订阅验证
	// -------GPP_ACTION define -----------
	public static final int ACTION_GPP_CHECK_ORDER_INFO = 1 ;
	public static final int ACTION_GPP_CLAIM_ORDER = 2 ;
	
	//for BillingClient
	public static final int ACTION_TYPE_BILLING_CLIENT_CREATE  = 20;
	public static final int ACTION_TYPE_BILLING_CLIENT_VERIFY  = 21;
	public static final int ACTION_TYPE_BILLING_CLIENT_CONSUME  = 22;
	public static final int ACTION_TYPE_BILLING_CLIENT_GET_PRODUCT_ID  = 23;
	public static final int ACTION_TYPE_BILLING_CLIENT_GET_ORDER_LIST = 24;
	public static final int ACTION_TYPE_BILLING_CLIENT_RECHECK_PURCHASE_HISTORY = 25;


	public static final int ACTION_TYPE_BILLING_CREATE  = 30;
	public static final int ACTION_TYPE_BILLING_UPDATE  = 31;
	public static final int ACTION_TYPE_BILLING_CONSUME  = 32;
}
