/*
 * Round-trips CompeteConfig's lookups for three contests and checks the fallback values for ids,
 * groups and instruments that match nothing.
 */
package viva.reader.home.phb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Contest codes: a contest's feed/vote ids, home page ids, groups and instruments map back to what they name. */
public class CompeteConfigTest {

	@Test
	public void idsGroupsAndInstrumentsMapBack() {
		for (int type : new int[] {CompeteConfig.PHB_TYPE, CompeteConfig.SGLS_TYPE, CompeteConfig.XGZ_TYPE}) {
			// Both forms of a contest's id, with the flag true or false, lead back to the same
			// contest type.
			assertEquals(type, CompeteConfig.getCompeteType(CompeteConfig.getCompeteId(type, true)));
			assertEquals(type, CompeteConfig.getCompeteType(CompeteConfig.getCompeteId(type, false)));
			assertTrue(CompeteConfig.isCompeteFeedPage(CompeteConfig.getCompeteId(type, false)));
			assertTrue(CompeteConfig.isCompeteFeedPagePersonShow(CompeteConfig.getCompeteId(type, true)));
			assertEquals(type, CompeteConfig.getCompeteType(CompeteConfig.getAcappelaHomePageId(type)));
			assertTrue(CompeteConfig.isAcappelaHomePage(CompeteConfig.getAcappelaHomePageId(type)));
			// Tabs 0 to 2 map to groups that have names; tab 3 is out of range and gives -1.
			for (int tab = 0; tab < 3; tab++) {
				assertFalse(CompeteConfig.getCompetetionGroupText(type, CompeteConfig.getCompeteGroup(type, tab)).isEmpty());
			}
			assertEquals(-1, CompeteConfig.getCompeteGroup(type, 3));
		}
		// 111112 maps to AKBL even though AKBL has no contest id, which gives -1; 123456 matches
		// nothing.
		assertEquals(CompeteConfig.AKBL_TYPE, CompeteConfig.getCompeteType(111112L));
		assertEquals(-1, CompeteConfig.getCompeteType(123456L));
		assertEquals(-1, CompeteConfig.getCompeteId(CompeteConfig.AKBL_TYPE, true));
		assertEquals("", CompeteConfig.getCompetetionGroupText(CompeteConfig.PHB_TYPE, CompeteConfig.SGLS_PRIMARY_GROUP));

		// Instrument ids 0 to 14 round-trip through their names; 15 has no name, and a null name
		// has no id.
		for (int id = 0; id <= 14; id++) {
			assertEquals(id, CompeteConfig.getMusicalId(CompeteConfig.getMusicalName(id)));
		}
		assertEquals("", CompeteConfig.getMusicalName(15));
		assertEquals(-1, CompeteConfig.getMusicalId(null));
	}
}
