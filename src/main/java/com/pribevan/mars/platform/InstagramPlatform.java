/*
 * Opens a proxy activity to share an image to Instagram and routes result messages back to an
 * app-supplied MessageProcess callback. The constructor maps keys "1" to "3" to the success,
 * cancel and error handlers by reflection. DoMessageProcess looks the key up, invokes its handler
 * on the shared Instance(), and prints and swallows any failure, including an unknown key.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InstagramPlatform {
 
	/**
	 * Sent as the "protocol" extra of the proxy activity intent.
	 */
	public static final int INSTAGRAM_SHAREPHOTO = 1;
	
	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

	public static  MessageProcess Callback;
	
    public static String INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG= "1";
    public static String INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG	= "2";
    public static String INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG	= "3";
    
    
    public static String SharePhoto_API = "SharePhoto";
    
	private static InstagramPlatform _instance;
	
	public interface MessageProcess{
		public void doInstagramCallbackOnSuccess(String[] vals);
		public void doInstagramCallbackOnCancel(String[] vals);
		public void doInstagramCallbackOnError(String[] vals);
	}
	
	public static InstagramPlatform Instance(){
		if ( _instance == null){
			_instance = new InstagramPlatform();
		}
		
		return _instance;		
	}
	
	public InstagramPlatform(){
		try {
			mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", new Class[]{String[].class}));
			mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG , getClass().getMethod("MsgProcessOnCancel" , new Class[]{String[].class}));
			mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG  , getClass().getMethod("MsgProcessOnError"  , new Class[]{String[].class}));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}		
	}
	
	public void DoMessageProcess(String proto, String[] values){
		try {
			// The array is wrapped so that invoke receives it as the handler's single String[]
			// argument.
			Object[] par = new Object[1];
			par[0] = values;
			
			Method method = mMsgProcesses.get(proto);
			method.invoke(Instance(), par);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * These three handlers pass vals to Callback unchanged.
	 */
	public void MsgProcessOnSuccess(String[] vals){
		Callback.doInstagramCallbackOnSuccess(vals);
	}
	
	public void MsgProcessOnCancel(String[] vals){
		Callback.doInstagramCallbackOnCancel(vals);
	}
	
	public void MsgProcessOnError(String[] vals){
		Callback.doInstagramCallbackOnError(vals);
	}
	
	/**
	 * Call the function if the game want to share to instagram a photo
	 * @param imgPath The path of the image
	 */
	public static void SharePhoto(final String imgPath){
		// Builds the intent and starts the activity on the main activity's UI thread via
		// runOnUiThread, so this method can be called from any thread.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable(){
			@Override  
	        public void run() {
				Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
				Bundle bundle = new Bundle();
				// Only the package name and the image path travel as Bundle extras; this method
				// never reads the image itself.
				bundle.putString("appPackage", "com.instagram.android");
				bundle.putString("imgPath", imgPath);
				bundle.putInt("protocol", INSTAGRAM_SHAREPHOTO);
				intent.putExtras(bundle);
				
				MarsMain.Instance().GetActivity().startActivity(intent);
		}});
	}
}
