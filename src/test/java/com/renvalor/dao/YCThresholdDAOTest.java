/*
 * Tests YCThresholdDAO on a freshly reset database. Each org can hold an org-wide row with a null
 * app name and per-app rows with a name. These rows are read back by org and app, updated for the
 * whole org, and deleted by org or all at once. A second test expects insert to reject each
 * out-of-range value with IllegalStateException and to store nothing.
 */
package com.renvalor.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.Database;
import com.renvalor.entity.YCThreshold;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class YCThresholdDAOTest {

	final YCThresholdDAO dao = new YCThresholdDAO();

	@BeforeEach
	void schema() throws Exception {
		Database.reset();
	}

	@Test
	void insertedThresholdsAreSelectedUpdatedAndDeleted() {
		// The reads and failure messages below show the argument order: org, app, pause time,
		// throughput, CPU, memory and disk limits, then the generic-error flag.
		dao.insert(1, null, 500, 95, 80, 85, 90, true);
		dao.insert(1, "billing", 200, 98, 70, 75, 60, false);
		dao.insert(2, null, 300, 97, 50, 55, 50, false);

		YCThreshold billing = dao.selectByOrgId(1, "billing");
		assertEquals(200f, billing.getGcPauseTimeLimit());
		assertEquals(60f, billing.getDiskPercentageLimit());
		assertNull(dao.selectByOrgId(1, "none"));
		assertEquals(2, dao.select(1).size());
		// The flag is true only on org 1's org-wide row. Org 3 has no rows and gives false rather
		// than an error.
		assertTrue(dao.selectGenericErrorByOrgId(1));
		assertFalse(dao.selectGenericErrorByOrgId(2));
		assertFalse(dao.selectGenericErrorByOrgId(3));

		// The five limits come first with the org id last. The per-app billing row changes too,
		// since it then reads 400.
		dao.updateByOrgId(400, 96, 81, 82, 83, 1);
		assertEquals(400f, dao.selectByOrgId(1, "billing").getGcPauseTimeLimit());
		dao.deleteByOrgId(1);
		assertEquals(0, dao.select(1).size());
		// With no argument, delete clears the rows of every org, including org 2.
		dao.delete();
		assertEquals(0, dao.select(2).size());
	}

	@Test
	void insertRefusesInvalidValues() {
		// Each call changes one value of an otherwise valid row. Throughput is refused both at 101
		// and at 0.
		assertThrows(IllegalStateException.class, () -> dao.insert(0, null, 500, 95, 80, 85, 90, false), "org id");
		assertThrows(IllegalStateException.class, () -> dao.insert(1, null, 0, 95, 80, 85, 90, false), "pause time");
		assertThrows(IllegalStateException.class, () -> dao.insert(1, null, 500, 101, 80, 85, 90, false), "throughput over 100");
		assertThrows(IllegalStateException.class, () -> dao.insert(1, null, 500, 0, 80, 85, 90, false), "throughput 0");
		assertThrows(IllegalStateException.class, () -> dao.insert(1, null, 500, 95, 0, 85, 90, false), "cpu");
		assertThrows(IllegalStateException.class, () -> dao.insert(1, null, 500, 95, 80, 0, 90, false), "memory");
		assertThrows(IllegalStateException.class, () -> dao.insert(1, null, 500, 95, 80, 85, 0, false), "disk");
		// No call left a row behind, so each check fails before anything is written.
		assertEquals(0, dao.select(1).size());
	}
}
