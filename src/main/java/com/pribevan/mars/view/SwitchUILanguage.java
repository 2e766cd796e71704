/*
 * Swaps the artwork of login screens at runtime. LanguageSwitcher takes an inflated FrameLayout, a
 * location code and a view-type key from ViewDefine. For location "hk" it hands the layout to the
 * matching SwitchLogin...ViewToUP method, which looks up child views by resource name through
 * UjTools.GetResourceId and points them at drawables named with the "up_" prefix. The
 * Change_..._to_TW methods are a separate set that LanguageSwitcher never calls; they replace the
 * login_layout background, the ujtitle image and a few buttons with numbered drawables. No state
 * is kept between calls, so each method acts only on the layout passed in, which must already
 * contain every view it names.
 */
package com.pribevan.mars.view;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribevan.mars.core.common.utils.UjTools;

public class SwitchUILanguage {
    /**
     * Holds the one shared instance; stays null until Instance() is first called.
     */
    private static SwitchUILanguage _switchUILanguage = null;
    //SwitchUILanguage switch instance
    static public SwitchUILanguage Instance(){
        // Only the first call constructs the object; every later call returns that same object.
        if(_switchUILanguage == null){
            _switchUILanguage = new SwitchUILanguage();
        }
        return _switchUILanguage;
    }
    //languageSwitcher to switch different viewType
    public void LanguageSwitcher(FrameLayout frameLayout, String location, String viewType){
        // A null viewType throws NullPointerException, because switching on a String calls
        // hashCode on it. A key with no case here, such as
        // ViewDefine.VIEW_QUICKACCOUNT_MODIFYPASSWORD or VIEW_WAIT_DIALOG, matches nothing and
        // leaves the layout unchanged.
        switch (viewType){
            case ViewDefine.VIEW_LOGIN_BIND:
                // In every case only location "hk" changes anything: "tw" is rejected by the outer
                // test and any other code fails the inner one. For example, "tw" with
                // VIEW_LOGIN_BIND does nothing, while "hk" calls SwitchLoginBindViewToUP. location
                // must be non-null because equals is called on it.
                if(!location.equals(ViewDefine.LANGUAGE_TW)){
                    if(location.equals(ViewDefine.LANGUAGE_HK)){
                        SwitchLoginBindViewToUP(frameLayout);
                    }
                }
                // Each break stops the case from falling into the next view's swap.
                break;
            case ViewDefine.VIEW_LOGIN_CHANGE_ACCOUNT:
                if(!location.equals(ViewDefine.LANGUAGE_TW)){
                    if(location.equals(ViewDefine.LANGUAGE_HK)){
                        SwitchLoginChangeAccountViewToUP(frameLayout);
                    }
                }
                break;
            case ViewDefine.VIEW_LOGIN_CLEARINFO_ALERT:
                if(!location.equals(ViewDefine.LANGUAGE_TW)){
                    if(location.equals(ViewDefine.LANGUAGE_HK)){
                        SwitchLoginClearInfoAlertViewToUP(frameLayout);
                    }
                }
                break;
            case ViewDefine.VIEW_LOGIN_INPUT:
                if(!location.equals(ViewDefine.LANGUAGE_TW)){
                    if(location.equals(ViewDefine.LANGUAGE_HK)){
                        SwitchLoginInputViewToUP(frameLayout);
                    }
                }
                break;
            case ViewDefine.VIEW_LOGIN_MAIN:
                if(!location.equals(ViewDefine.LANGUAGE_TW)){
                    if(location.equals(ViewDefine.LANGUAGE_HK)){
                        SwitchLoginMainViewToUP(frameLayout);
                    }
                }
                break;
            case ViewDefine.VIEW_LOGIN_QUICK:
                if(!location.equals(ViewDefine.LANGUAGE_TW)){
                    if(location.equals(ViewDefine.LANGUAGE_HK)){
                        SwitchLoginQuickViewToUP(frameLayout);
                    }
                }
                break;
            // The success view has the fewest swaps of all: only the logo and the start button.
            case ViewDefine.VIEW_LOGIN_SUCCESS:
                if(!location.equals(ViewDefine.LANGUAGE_TW)){
                    if(location.equals(ViewDefine.LANGUAGE_HK)){
                        SwitchLoginSuccessViewToUP(frameLayout);
                    }
                }
                break;
        }
    }
    //SwitchLoginBindViewToUP to change UI Language
    public void SwitchLoginBindViewToUP(FrameLayout frameLayout){
        // Every id looked up must exist in frameLayout and name an ImageView. findViewById returns
        // null for a missing id and the result is used at once, and the assignment casts the found
        // view to ImageView.
        ImageView v1 = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        // The logo goes through setImageResource, which replaces the ImageView's own image, while
        // the buttons below get setBackgroundResource, which leaves any foreground image they have
        // in place.
        v1.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView v2 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
        // The bind view and the quick view get the same three swaps: logo, btn_startgame and
        // btn_change_acc.
        ImageView v3 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        v3.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));
    }
    //SwitchLoginChangeAccountViewToUP to change UI Language
    public void SwitchLoginChangeAccountViewToUP(FrameLayout frameLayout){
        // Change-account layout gets the logo plus four buttons. It shares btn_login_fb,
        // btn_login_pwd and btn_login_uj with the main view, but has btn_new_quick_login where
        // main has btn_login_oc.
        ImageView v1 = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView v2 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));
        ImageView v3 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        v3.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));
        ImageView v4 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_new_quick_login"));
        v4.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_new_quick_login"));
        ImageView v5 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        v5.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_uj"));
    }
    //SwitchLoginClearInfoAlertViewToUP to change UI Language
    public void SwitchLoginClearInfoAlertViewToUP(FrameLayout frameLayout){
        // Clear-info alert layout gets the logo plus the confirm and cancel buttons.
        ImageView v1 = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView v2 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_confirm"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_confirm"));
        ImageView v3 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_cancel"));
        v3.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_cancel"));
    }
    //SwitchLoginInputViewToUP to change UI Language
    public void SwitchLoginInputViewToUP(FrameLayout frameLayout){
        // Input layout gets only the logo and btn_login.
        ImageView v1 = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView v2 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login"));
    }
    //SwitchLoginMainViewToUP to change UI Language
    public void SwitchLoginMainViewToUP(FrameLayout frameLayout){
        // Main layout gets the logo plus btn_login_oc, btn_login_fb, btn_login_pwd and
        // btn_login_uj.
        ImageView v1 = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView v2 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_oc"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_oc"));
        ImageView v3 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        v3.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));
        ImageView v4 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        v4.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));
        ImageView v5 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        v5.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_uj"));
    }
    //SwitchLoginQuickViewToUP to change UI Language
    public void SwitchLoginQuickViewToUP(FrameLayout frameLayout){
        // Uses the same ids and drawables as SwitchLoginBindViewToUP, so a change to one without
        // the other makes the two screens differ.
        ImageView v1 = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView v2 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
        ImageView v3 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        v3.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));
    }
    //SwitchLoginSuccessViewToUP to change UI Language
    public void SwitchLoginSuccessViewToUP(FrameLayout frameLayout){
        // Success layout gets only the logo and btn_startgame.
        ImageView v1 = frameLayout.findViewById(UjTools.GetResourceId("id", "logo"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView v2 = frameLayout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
    }

    /**
     * Reached only by a direct call. Its ids (login_layout, ujtitle, login_quick, login_fb,
     * login_quickinput) differ from those the SwitchLogin...ViewToUP methods use, so it expects a
     * different layout.
     */
    public void Change_login_to_TW(FrameLayout _frameLayout){
        //	上半部 logo 部份
        RelativeLayout r = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        // The container found just above is typed as RelativeLayout, so login_layout must be one;
        // bg_1 becomes its background and bg_2 the ujtitle image.
        r.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));
        ImageView v1 = _frameLayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //下半部 按鈕部分
        ImageView v2 = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_quick"));
        // The three buttons take btn_01, btn_03 and btn_04 as backgrounds.
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_01"));
        ImageView v3 = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_fb"));
        v3.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_03"));
        ImageView v4 = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_quickinput"));
        v4.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_04"));
    }

    /**
     * Same top part as Change_login_to_TW; the agree and cancel buttons take btn_13 and btn_14.
     */
    public void Change_clearinfo_alertFrameView_to_TW(FrameLayout _frameLayout){
        //	上半部 logo 部份
        RelativeLayout r = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        r.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));
        ImageView v1 = _frameLayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //	下半部 按鈕部分
        ImageView v2 = _frameLayout.findViewById(UjTools.GetResourceId("id", "agree"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_13"));
        ImageView v3 = _frameLayout.findViewById(UjTools.GetResourceId("id", "cancel"));
        v3.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_14"));
    }

    /**
     * Identical to Change_logined_quickFrameView_to_TW: both set login_quick to btn_09 and
     * loginOther to btn_15.
     */
    public void Change_logined_bindFrameView_to_TW(FrameLayout _frameLayout){
        //上半部 logo 部份
        RelativeLayout r = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        r.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));
        ImageView v1 = _frameLayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //下半部 按鈕部分
        ImageView v2 = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_quick"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_09"));
        ImageView v3 = _frameLayout.findViewById(UjTools.GetResourceId("id", "loginOther"));
        v3.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_15"));
    }

    public void Change_logined_quickFrameView_to_TW(FrameLayout _frameLayout){
        //上半部 logo 部份
        RelativeLayout r = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        r.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));
        ImageView v1 = _frameLayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //下半部 按鈕部分
        ImageView v2 = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_quick"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_09"));
        ImageView v3 = _frameLayout.findViewById(UjTools.GetResourceId("id", "loginOther"));
        v3.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_15"));
    }

    /**
     * Has a single button: startGame gets btn_07 after the shared top part.
     */
    public void Change_loginokFrameView_to_TW(FrameLayout _frameLayout){
        //上半部 logo 部份
        RelativeLayout r = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        r.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));
        ImageView v1 = _frameLayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //下半部 按鈕部分
        ImageView v2 = _frameLayout.findViewById(UjTools.GetResourceId("id", "startGame"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_07"));
    }

    /**
     * Uses the same ids as the bind and quick variants, but loginOther gets btn_05 instead of
     * btn_15, so copying code between these three methods must keep that difference.
     */
    public void Change_quicklogin_inputFrameView_to_TW(FrameLayout _frameLayout){
        //	上半部 logo 部份
        RelativeLayout r = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        r.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));
        ImageView v1 = _frameLayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        v1.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //	下半部 按鈕部分
        ImageView v2 = _frameLayout.findViewById(UjTools.GetResourceId("id", "login_quick"));
        v2.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_09"));
        ImageView v3 = _frameLayout.findViewById(UjTools.GetResourceId("id", "loginOther"));
        v3.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_05"));
    }
}
