/*
 * Common base for the login frames: it remembers the layout name, looks up the root FrameLayout,
 * and on each show applies the UI language to that root before calling the subclass's
 * DoAfterVisible hook.
 */
package com.pribevan.mars.view.frame;

import android.widget.FrameLayout;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.SwitchUILanguage;

public abstract class Login_FrameViewBase extends FrameViewBase {
    
    /**
     * Static, so every login frame shares it and each constructor overwrites it; DoVisible
     * therefore uses the root of the login frame built most recently.
     */
    static FrameLayout RootView = null;
    String _layoutName;
    
    public Login_FrameViewBase(String layoutName) {
		super(layoutName);
		RootView = (FrameLayout) GetComponent(layoutName);
		_layoutName = layoutName;
	}

    @Override
    public void DoDestroy() {

    }
    
    @Override
    public void DoVisible() {
    	// Texts are switched before the hook runs, so subclass code in DoAfterVisible sees the
    	// translated layout.
    	SwitchUILanguage.Instance().LanguageSwitcher(RootView,UjTools.GetStringResource("Language"),_layoutName);
    	DoAfterVisible();
    }

    protected abstract void DoAfterVisible();

	@Override
	public void DoHide() {
		
	}
	
	@Override
	public boolean IsProtected() {
		return false;
	}

}
