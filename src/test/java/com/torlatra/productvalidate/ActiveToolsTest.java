/*
 * Checks that ActiveTools.parseHomeActive tolerates bad input: text that is not JSON gives an info
 * object with a null list and a null head url instead of throwing.
 */
package com.torlatra.productvalidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torlatra.productvalidate.entity.HomeActiveInfo;
import com.torlatra.productvalidate.service.webapi.ActiveTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActiveToolsTest {

	@Test
	public void malformedJsonGivesEmptyInfoAndNonObjectEntriesAreSkipped() {
		HomeActiveInfo bad = ActiveTools.parseHomeActive("<html>502</html>");
		assertNull(bad.getActiveInfos());
		assertNull(bad.getHeadUrl());

		// Of the five list entries, only the object survives; the number, string, null and array
		// are dropped, and the absent head active url reads as an empty string.
		HomeActiveInfo info = ActiveTools.parseHomeActive(
				"{\"list\":[1,\"x\",null,[],{\"activityName\":\"A\",\"activityUrl\":\"u\"}],\"hotUrl\":\"h\"}");
		assertEquals(1, info.getActiveInfos().size());
		assertEquals("A", info.getActiveInfos().get(0).getActivityName());
		assertEquals("u", info.getActiveInfos().get(0).getActivityUrl());
		assertEquals("h", info.getHotUrl());
		assertEquals("", info.getHeadActiveUrl());
	}
}
