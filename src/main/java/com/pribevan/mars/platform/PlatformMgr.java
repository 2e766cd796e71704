/*
 * Caches one platform object per account type and creates it on the first Get. FACEBOOK and MARS
 * reuse those classes' shared singletons, while the other three known types get a fresh instance
 * kept by this cache. Set adds or replaces an entry, and later Get calls return it.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Map;

public class PlatformMgr
{
    private Map<Integer, BasePlatform> _platformMap = new HashMap<>();

    private static PlatformMgr _instance;
    public static PlatformMgr Instance(){
        if(_instance == null) _instance = new PlatformMgr();
        return _instance;
    }

    public BasePlatform Get(final int accountType, Object[]... params){
        BasePlatform tempPlatform;

        // An unknown type stores null. Because containsKey is then true, later calls for that type
        // return null without logging again.
        if(!_platformMap.containsKey(accountType)){
            tempPlatform = null;
            if(MarsDefines.Platform.FACEBOOK == accountType) {
                tempPlatform = FacebookPlatform.Instance();
            } else if(MarsDefines.Platform.USERJOYBYFACEBOOK == accountType){
                tempPlatform = new PribevanByFacebookPlatform();
            } else if(MarsDefines.Platform.XIAOMI == accountType){
                tempPlatform = new XiaomiPlatform();
            } else if(MarsDefines.Platform.PRIBEVAN == accountType){
                tempPlatform = new PribevanPlatform();
            } else if(MarsDefines.Platform.MARS == accountType){
                tempPlatform = MarsPlatform.Instance();
            } else{
                UjLog.LogInfo("PlatformMgr : Should not come here!");
            }
            _platformMap.put(accountType, tempPlatform);
        }
        return _platformMap.get(accountType);
    }

    public void Set(final int accountType, BasePlatform platform){
        _platformMap.put(accountType, platform);
    }
}
