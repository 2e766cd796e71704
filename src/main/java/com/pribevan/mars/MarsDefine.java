package com.pribevan.mars;

import com.pribevan.mars.core.MarsDefineBase;
import com.pribevan.mars.core.common.utils.UjTools;

/**
 * These statics are mutable and global. Setting SendMessages to false makes
 * AndroidOperation.SendMessage drop every message.
 */
public  class MarsDefine extends MarsDefineBase
{    
	/** Whether messages are dispatched to the platforms **/
    public static boolean SendMessages = true;
    
    /**
     * Read once when the class is first loaded. Later resource changes are not picked up.
     */
    public static String VERSION = UjTools.GetStringResource("MarsVersion");

    public static int ENABLE_UJ_ACCOUNT = 0;
    
    /* 取得遊戲系統資料 */
    public static boolean USE_SYSTEM_DATA = false;

    // Trunk unless the Mars service is on uj.com.tw, then dev for test hosts and prod otherwise
    public static String ENVIRONMENT_TYPE = 
    	((!UjTools.GetStringResource("Mars_Service").contains("uj.com.tw")) ? "Trunk" : 
    		(UjTools.GetStringResource("Mars_Service").contains("test") ? "dev" : "prod"));

    public static int FLAG_SET_NICKNAME = 1;
}
