/*
 * Gathers the string keys under which account, device, player, Facebook profile, purchase and
 * notification data are stored: PREFS_ constants name preference entries and SYS_ constants name
 * the all-user setting keys.
 */
package com.pribevan.mars;

import com.pribevan.mars.core.common.CommonDefineBase;

/**
 * Only the string values matter at run time. Renaming a constant is harmless, but changing its
 * text makes entries saved under the old key unreachable.
 */
public class CommonDefine extends CommonDefineBase
{       
    /** Preference setting define **/
    public static final String PREFS_MARS_DICTIONARY                   = "Mars_Prefs_Dictionary";
    public static final String PREFS_FACEBOOK_DICTIONARY               = "Facebook_Prefs_Dictionary"; 
    public static final String PREFS_MOBILEMAIL_ACCOUNT                = "MobileMail_Account";
    public static final String PREFS_BINDPLATFORM                      = "BindPlatform";
    public static final String PREFS_ACCOUNTID                         = "Mars_AccountId";
    public static final String PREFS_DEVICEID                          = "Mars_DeviceId";
    public static final String PREFS_PLAYERID                          = "Mars_PlayerId";
    public static final String PREFS_ISNEWACCOUNT                      = "isNewAccount";
    public static final String PREFS_PRIBEVAN_UID                       = "PribevanUID";
    public static final String PREFS_UJ_ACCOUNT                        = "UJ_Account"; 
    public static final String PREFS_UJ_PASSWORD                       = "UJ_Password";
    public static final String PREFS_UJ_ACCOUNT_UID                    = "UJ_Account_UID";
    public static final String PREFS_FACEBOOK_DISPLAYNAME              = "Facebook_Display_Name";
    public static final String PREFS_FACEBOOK_UID                      = "Facebook_UID";
    public static final String PREFS_FACEBOOK_PHOTO_URI                = "Facebook_Photo_Uri";
    /**
     * The key text is "Mars_Password", so lookups by value must use that string rather than one
     * built from the constant's name.
     */
    public static final String PREFS_ONCLICKPASSWORD                   = "Mars_Password";
    public static final String PREFS_MARS_PASSWORD_VER                 = "Mars_Password_Version";
    public static final String PREFS_LOGINED_MARS_URL                  = "Logined_Mars_Url";
    public static final String PREFS_FLAGS                             = "Flags";    
    
    /** All User's SettingKey define **/
    public static final String SYS_SETTINGS_DID                          = "SYS_DID";
    public static final String SYS_SETTINGS_PID                          = "SYS_PID";
    public static final String SYS_SETTINGS_ACC                          = "SYS_ACC";
    
    /**
     * Several SYS_ keys repeat a PREFS_ key's text with a "SYS_" prefix, for example
     * "Facebook_UID" becomes "SYS_Facebook_UID". The DID, PID and ACC keys above use short forms
     * instead.
     */
    public static final String SYS_BINDPLATFORM                          = "SYS_BindPlatform";
    public static final String SYS_SETTINGS_UJ_UID                       = "SYS_PribevanUID";
    public static final String SYS_FACEBOOK_DISPLAYNAME                  = "SYS_Facebook_Display_Name";
    public static final String SYS_FACEBOOK_UID                          = "SYS_Facebook_UID";
    public static final String SYS_FACEBOOK_PHOTO_URI                    = "SYS_Facebook_Photo_Uri";
    public static final String SYS_MARS_PASSWORD_VER                     = "SYS_Mars_Password_Version";
    /**
     * Any code reading this setting must use the key text exactly as spelled here,
     * "SYS_MailAcount".
     */
    public static final String SYS_SETTINGS_MAIL_ACCOUNT                 = "SYS_MailAcount";
    
    /**
     * This key and the two purchase keys below have no SYS_ counterpart in this class.
     */
    public static final String PREFS_LOCAL_NOTIFICATION_HISTORY        = "LocalNotificationHistory";
    
    public static final String PREFS_UNFINISHED_PURCHASES                = "Unfinished_Purchases";
    public static final String PREFS_BILLING_CONSUME_BACKUP              = "Billing_Consume_Backup";
}
