package com.pribevan.mars.platform;

/**
 * Base of the login platforms that PlatformMgr hands out by account type. Login passes its
 * parameters, the same array object, to the subclass's DoLogin.
 */
public abstract class BasePlatform {

    /**
     * Init and login steps of a platform, called from its DoInitialize / DoLogin.
     */
    public interface PlatformDelegate
    {
        void CB_init(Object[] params);
        void CB_login(Object[] params);
    }

    public boolean Login(Object[] params)
    {
        return DoLogin(params);
    }

    protected abstract boolean DoInitialize(Object[] params);

    protected abstract boolean DoLogin(Object[] params);
}
