package com.pribevan.mars.resources;

/**
 * convenience class to access resource ids in the mars resources package
 */
public final class R {
    private R() {
    }

    public static final class string {
    	public static final int Language = 2131623975;
    	public static final int MarsVersion =  2131623989;
    	public static final int Mars_Service = 2131623990;
    	public static final int Mars_Voice_DownloadServer = 2131623991;
    	public static final int Mars_Voice_UploadServer = 2131623992;
    	public static final int Mars_WebApi = 2131623993;
    	public static final int UJ_WebApi = 2131624042;		
    	public static final int UserRuleHK = 2131624049;
    	public static final int UserRuleTW = 2131624050;
    	public static final int facebook_app_id_gameapp = 2131624145;
    	public static final int facebook_app_id_ujplatform = 2131624146;
    	public static final int facebook_app_name_gameapp = 2131624147;
    	public static final int facebook_app_name_ujplatform = 2131624148;
    	public static final int facebook_applink_img = 2131624149;
    	public static final int facebook_applink_uri = 2131624150;
    	public static final int gameid = 2131624152;

        private string() {}
    }

    public static final class integer {
        public static final int bitrate = 2131361796;
        public static final int samplerate = 2131361808;    	
        public static final int timeout = 2131361811;
        public static final int EnableUJAccount = 2131361792;
        
        private integer() {}
    }
}
