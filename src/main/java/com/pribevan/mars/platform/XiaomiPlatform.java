package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Xiaomi login platform (account type 12). No Xiaomi SDK is part of this library, so it only
 * logs and reports that nothing was done.
 */
public class XiaomiPlatform extends BasePlatform {

    @Override
    protected boolean DoInitialize(Object[] params){
        UjLog.LogInfo("XiaomiPlatform : do init");
        return false;
    }

    @Override
    protected boolean DoLogin(Object[] params){
        UjLog.LogInfo("XiaomiPlatform : do login");
        return false;
    }
}
