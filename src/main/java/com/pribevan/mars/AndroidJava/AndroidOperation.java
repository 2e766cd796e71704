/*
 * Routes incoming tagged messages to platform singletons: SendMessage first checks the global
 * MarsDefine.SendMessages switch, then maps the string tag to one handler's DoMessageProcess,
 * passing code and data through unchanged.
 */
package com.pribevan.mars.AndroidJava;

import android.os.Handler;
import android.os.Message;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import java.lang.ref.WeakReference;

public class AndroidOperation extends OperationBase
{	
	public AndroidOperation()
	{	
		
    }
	
	private final MyHandler _Handler = new MyHandler(this);

    /**
     * Declared static and holding the operation only through a WeakReference, so a queued message
     * does not keep the AndroidOperation reachable.
     */
    private static class MyHandler extends Handler
    {
      private final WeakReference<AndroidOperation> mAndroidOperation; 
              	
      public MyHandler(AndroidOperation androidOperation)
      { 
        mAndroidOperation = new WeakReference<AndroidOperation>(androidOperation);
      }

      @Override
      public void handleMessage(Message msg)
      { 
      	AndroidOperation androidOperation = mAndroidOperation.get();
      }
	}

    
    @Override
    public void SendMessage(final String Tag, final String code, final String[] data)
    {
    	// When the global switch is false, every message is dropped before any handler sees it.
    	if (MarsDefine.SendMessages == false)
    	{
    		return;    		
    	}
    	
    	// Switching on a String compares with equals, so a null Tag throws NullPointerException.
    	// Tags with no case, such as "5" or "6", are ignored silently.
    	switch (Tag)
		{		
			case "0" ://Permission
			{
				PermissionManager.Instance().DoMessageProcess(code, data);
				break;
			}
			case "1" ://Mars
			{
				MarsPlatform.Instance().DoMessageProcess(code, data);
				break;
			}
			case "2" ://Google Platform
			{
				GooglePlatform.Instance().DoMessageProcess(code, data);
				break;
			}
			case "3" ://Pribevan Platform
			{
				PribevanPlatform.Instance().DoMessageProcess(code, data);
				break;
			}
			case "7" ://TelephoneVerify Platform
			{
				TelephoneVerifyPlatform.Instance().DoMessageProcess(code, data);
				break;
			}	
			case "4" ://Facebook Platform
				FacebookPlatform.Instance().DoMessageProcess(code, data);
				break;
		}	
    }    
}
