/*
 * Defines one bit per supported country so that a product's countries can be OR-ed into a single
 * int mask, where 0 means no country is specified. GetBillingCountryFlag turns a two-letter code
 * into its bit, and containCounrty tests a mask for a bit with bitwise AND.
 */
package com.pribevan.mars.definition;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 商品支援国家類別
 */
public class BillingProductCountry {

    /**
     * 不指定國家
     */
    public final static int BILLING_FLAG_COUNTRY_ALL = 0x0;

    /**
     * 台灣
     */
    public final static int BILLING_FLAG_COUNTRY_TW = 0x1;

    /**
     * 香港
     */
    public final static int BILLING_FLAG_COUNTRY_HK = 0x2;

    /**
     * 日本
     */
    public final static int BILLING_FLAG_COUNTRY_JP = 0x4;

    /**
     * 新加坡
     */
    public final static int BILLING_FLAG_COUNTRY_SG = 0x8;

    /**
     * 馬來西亞
     */
    public final static int BILLING_FLAG_COUNTRY_MY = 0x10;

    /**
     * 泰國
     */
    public final static int BILLING_FLAG_COUNTRY_TH = 0x20;

    /**
     * 印尼
     */
    public final static int BILLING_FLAG_COUNTRY_ID = 0x40;

    /**
     * 越南
     */
    public final static int BILLING_FLAG_COUNTRY_VN = 0x80;

    /**
     * Marker annotation with no members; with SOURCE retention it is dropped at compile time and
     * cannot be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IBillingProductCountry { }

    /**
     * Matches the exact, case-sensitive code, so "tw" or any code without a case returns
     * BILLING_FLAG_COUNTRY_ALL (0); a null key throws NullPointerException from the string switch.
     */
    public static int GetBillingCountryFlag(String stringKey) {

        switch (stringKey) {
            case "TW":
                return BILLING_FLAG_COUNTRY_TW;
            case "HK":
                return BILLING_FLAG_COUNTRY_HK;
            case "SG":
                return BILLING_FLAG_COUNTRY_SG;
            case "MY":
                return BILLING_FLAG_COUNTRY_MY;
            case "ID":
                return BILLING_FLAG_COUNTRY_ID;
            case "TH":
                return BILLING_FLAG_COUNTRY_TH;
            case "VN":
                return BILLING_FLAG_COUNTRY_VN;
                default:
                    return BILLING_FLAG_COUNTRY_ALL;
        }
    }

    /**
     * A new instance starts with mask 0, no country specified.
     */
    public BillingProductCountry() {
        mBillingCountryFlag = BILLING_FLAG_COUNTRY_ALL;
    }

    /**
     * True when the two values share at least one bit, e.g. mask 0x9 (TW|SG) with flag 0x8 gives
     * 0x8 > 0, true; a flag of 0 (ALL) always gives false.
     */
    public static boolean containCounrty(int billingCountryFlag, int flag) {
        return (billingCountryFlag & flag) > 0;
    }
    private int mBillingCountryFlag;
}
