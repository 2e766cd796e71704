/*
 * Checks that the four MarsDefines lookups answer from the collections their getters return: the
 * user menu, the platform list, the management menu and the fan page map. None of the tested
 * entries is present at first. The test adds entries through the getters and checks both present
 * and absent members. It clears all four in finally, so later tests find them empty again.
 */
package com.pribevan.mars.core;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.MarsTestBase;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The feature and menu lookups report what their lists hold. */
public class MarsDefinesTest extends MarsTestBase
{
	@Test
	public void LookupsReportWhatTheirListsHold()
	{
		assertFalse(MarsDefines.IsEnabeldUserMenu(MarsDefines.UserMenu.FAN_PAGE));
		assertFalse(MarsDefines.IsEnabeldPlatformList(MarsDefines.Platform.FACEBOOK));
		assertFalse(MarsDefines.IsEnabeldManagementMenu(MarsDefines.UserMenu.CHANGE_PASSWORD));
		assertFalse(MarsDefines.IsEnabeldInFanPageMenu(MarsDefines.FANS_PAGE_PLATFORM.FACEBOOK));
		// The true results below depend on each getter returning the collection its lookup reads.
		try
		{
			MarsDefines.GetEnabledUserMenu().add(MarsDefines.UserMenu.FAN_PAGE);
			MarsDefines.GetEnabledPlatformList().add(MarsDefines.Platform.FACEBOOK);
			MarsDefines.GetEnabledManagementMenuList().add(MarsDefines.UserMenu.CHANGE_PASSWORD);
			MarsDefines.GetFanPageMenuList().put(MarsDefines.FANS_PAGE_PLATFORM.FACEBOOK, "https://www.facebook.com/pribevan");
			// A fan page entry is enabled only with a non-empty URL: the empty string and the null
			// value both report false, even though their keys are present.
			MarsDefines.GetFanPageMenuList().put(MarsDefines.FANS_PAGE_PLATFORM.TWITTER, "");
			MarsDefines.GetFanPageMenuList().put(MarsDefines.FANS_PAGE_PLATFORM.NAVERCAFE, null);

			assertTrue(MarsDefines.IsEnabeldUserMenu(MarsDefines.UserMenu.FAN_PAGE));
			assertFalse(MarsDefines.IsEnabeldUserMenu(MarsDefines.UserMenu.FAQ_SERVICE));
			assertTrue(MarsDefines.IsEnabeldPlatformList(MarsDefines.Platform.FACEBOOK));
			assertFalse(MarsDefines.IsEnabeldPlatformList(MarsDefines.Platform.GOOGLE));
			assertTrue(MarsDefines.IsEnabeldManagementMenu(MarsDefines.UserMenu.CHANGE_PASSWORD));
			// Membership is per list: CHANGE_PASSWORD in the management menu and FAN_PAGE in the
			// user menu do not carry over to the other list.
			assertFalse(MarsDefines.IsEnabeldManagementMenu(MarsDefines.UserMenu.FAN_PAGE));
			assertTrue(MarsDefines.IsEnabeldInFanPageMenu(MarsDefines.FANS_PAGE_PLATFORM.FACEBOOK));
			assertFalse(MarsDefines.IsEnabeldInFanPageMenu(MarsDefines.FANS_PAGE_PLATFORM.TWITTER));
			assertFalse(MarsDefines.IsEnabeldInFanPageMenu(MarsDefines.FANS_PAGE_PLATFORM.NAVERCAFE));
		}
		finally
		{
			// Clearing in finally empties the collections even when an assertion above fails.
			MarsDefines.GetEnabledUserMenu().clear();
			MarsDefines.GetEnabledPlatformList().clear();
			MarsDefines.GetEnabledManagementMenuList().clear();
			MarsDefines.GetFanPageMenuList().clear();
		}
	}
}
