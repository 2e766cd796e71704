/*
 * Logs in through Facebook for the USERJOYBYFACEBOOK account type. DoLogin returns false at once
 * when no network is detected; otherwise CB_login hands the permission list to FacebookPlugin's
 * forced login.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;

public class PribevanByFacebookPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {

    @Override
    protected boolean DoInitialize(Object[] params){
        CB_init(params);
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] params){
        if(!NetMgr.Instance().NetworkDetect()){
            return false;
        }

        CB_login(params);

        return true;
    }

    @Override
    public void CB_init(Object[] params)
    {
        UjLog.LogInfo("PribevanByFacebookPlatform : do init");
    }

    @Override
    public void CB_login(Object[] params)
    {
        UjLog.LogInfo("PribevanByFacebookPlatform : do login");
        // params is cast as a whole, so the caller must pass an array that is a String[] at run
        // time. Any other Object[] throws ClassCastException.
        String[] permissions = (String[]) params;
        FacebookPlugin.Instance().ForceLogin(permissions, MarsDefines.Platform.USERJOYBYFACEBOOK);
    }
}
