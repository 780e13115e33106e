/*
 * Exercises UserDAO against a database that Database.reset rebuilds before each test, so every
 * test starts from empty tables. The insert helper stores a fully filled user whose identifying
 * columns all derive from its email, then reads the generated id back through selectByEmail. The
 * tests then check three things: that each select finds the row by its own column, and that each
 * update reports one changed row that the next select sees. They also check that the DAO's checks
 * throw IllegalStateException, and that deleting every row depends on the isTest system property.
 */
package com.renvalor.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.Database;
import com.renvalor.entity.User;
import com.renvalor.entity.UserType;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UserDAOTest {

	final UserDAO dao = new UserDAO();

	@BeforeEach
	void schema() throws Exception {
		// Resetting before each test keeps emails and ids from an earlier test from clashing with
		// the rows inserted here.
		Database.reset();
	}

	/**
	 * The LinkedIn, Twitter, Google and cookie ids are the email with the prefixes in-, tw-, go-
	 * and cookie-, which the lookups below rely on. The id comes back by email, so emails must
	 * differ within a test.
	 */
	int insert(String email) {
		dao.insert("Ann", email, "pw", "Acme", "555", "in-" + email, UserType.PAID, UserType.TRIAL, null, "tw-" + email, "go-" + email,
				"pic.png", "cookie-" + email, true, false, 2, 1);
		return dao.selectByEmail(email).getUserId();
	}

	@Test
	void insertedUserIsFoundByEverySelect() {
		int id = insert("ann@acme.example");
		int other = insert("bob@acme.example");
		// Insert gave the three product types PAID, TRIAL and null. This call replaces them with
		// PAID, PAID and FREE, which is why the third type reads FREE below.
		dao.updateStripeData("cus_1", "sub_1", "ftsub_1", "hhsub_1", UserType.PAID, UserType.PAID, UserType.FREE, id);

		User user = dao.select(id);
		assertEquals("ann@acme.example", user.getEmail());
		assertEquals(UserType.PAID, user.getUserType());
		assertEquals("hhsub_1", user.getHhStripeSubscriptionId());
		assertEquals(UserType.FREE, user.getHhUserType());
		assertTrue(user.isNewsletterSubscription());
		assertEquals(2, user.getLastVisitedOrgId());
		assertEquals(1, user.getDefaultOrgId());

		assertEquals(id, dao.selectByEmail_Password("ann@acme.example", "pw").getUserId());
		assertNull(dao.selectByEmail_Password("ann@acme.example", "wrong"));
		assertEquals(id, dao.selectByLinkedinId("in-ann@acme.example").getUserId());
		assertEquals(id, dao.selectByGoogleUserId("go-ann@acme.example").getUserId());
		assertEquals(id, dao.selectByTwitterUserId("tw-ann@acme.example").getUserId());
		assertEquals(id, dao.selectByStripeCustomerId("cus_1").getUserId());
		assertEquals(id, dao.selectByGCeasyStripeSubscriptionId("sub_1").getUserId());
		assertEquals(id, dao.selectByCookieId("cookie-ann@acme.example").getUserId());
		assertEquals(id, dao.waitAndSelectByStripeCustomerId("cus_1", 0).getUserId());
		// Both users come back from the array lookup; the comparison uses sets, so their order is
		// not asserted.
		assertEquals(Set.of(id, other), dao.select(new Integer[] {id, other}).stream().map(User::getUserId).collect(Collectors.toSet()));
		assertEquals(1, dao.selectAllByEmail("bob@acme.example").size());
		// An unknown email yields an empty list, not null.
		assertEquals(List.of(), dao.selectAllByEmail("nobody@acme.example"));
		// Both rows were inserted with the name Ann, yet only ann's email is expected here.
		assertEquals(Set.of("ann@acme.example"), Set.copyOf(dao.selectAllEmailByUsername("ann")));
	}

	@Test
	void everyUpdateIsStored() {
		int id = insert("ann@acme.example");
		// Each update returns the count of changed rows, 1 for an existing id.
		assertEquals(1, dao.updatePasswordByUserId("pw2", id));
		assertEquals(1, dao.updatePhoneNumberByUserId("556", id));
		assertEquals(1, dao.updateEnterpriseByUserId("Acme2", id));
		// The newsletter flag is the one update in this group keyed by email rather than by id.
		assertEquals(1, dao.updateNewsletterSubscrptionByEmailId(false, "ann@acme.example"));
		assertEquals(1, dao.updateIsVerifiedByUserId(true, id));
		assertEquals(1, dao.updateDefaultOrgByUserId(7, id));
		User user = dao.select(id);
		assertEquals("pw2", user.getPassword());
		assertEquals("556", user.getPhoneNum());
		assertEquals("Acme2", user.getEnterprise());
		assertFalse(user.isNewsletterSubscription());
		assertTrue(user.isVerified());
		assertEquals(7, user.getDefaultOrgId());

		assertEquals(1, dao.updateNameByUserId("Anna", id));
		assertEquals(1, dao.updateNameAndEnterpriseByUserId("Anne", "Acme3", id));
		assertEquals(1, dao.updateLastVisitedOrgByUserId(4, id));
		// This combined update overrides the verified flag and the last visited org set just
		// before, so 5 is the value read back.
		assertEquals(1, dao.updateIsVerifiedAndLastVisitedOrgByUserId(false, 5, id));
		user = dao.select(id);
		assertEquals("Anne", user.getName());
		assertEquals("Acme3", user.getEnterprise());
		assertFalse(user.isVerified());
		assertEquals(5, user.getLastVisitedOrgId());

		// The null in the fourth argument is expected to clear the second product's type, as the
		// next assertion shows.
		dao.updateByUserId("in-2", "Acme4", UserType.TRIAL, null, UserType.PAID, "tw-2", "go-2", id);
		assertEquals(id, dao.selectByGoogleUserId("go-2").getUserId());
		assertNull(dao.select(id).getFtUserType());
		// The lookup key in-2 exists only because the previous update stored it, so these steps
		// depend on their order.
		dao.updateUserByLinkedinId("ann2@acme.example", "Acme5", "in-2");
		assertEquals("Acme5", dao.selectByEmail("ann2@acme.example").getEnterprise());
		dao.updateUserEmailByUserId("ann3@acme.example", id);
		dao.updateUserTypeByUserId(UserType.FREE, UserType.FREE, null, id);
		assertEquals(UserType.FREE, dao.selectByEmail("ann3@acme.example").getUserType());
		// a user of the third product only, as insert takes one
		dao.updateUserTypeByUserId(null, null, UserType.PAID, id);
		// With the first two types null and only the third set, the user still passes the type
		// check that refuses three nulls.
		dao.updateByUserId("in-3", "Acme4", null, null, UserType.TRIAL, "tw-3", "go-3", id);
		dao.updateStripeData("cus_2", null, null, "hhsub_2", null, null, UserType.PAID, id);
		assertEquals(UserType.PAID, dao.select(id).getHhUserType());
		assertNull(dao.select(id).getUserType());
		dao.updateUser("ann4@acme.example", "pw4", "557", "in-4", "Acme6", "tw-4", id);
		assertEquals("tw-4", dao.select(id).getTwitterUserId());
		assertEquals(1, dao.updatePersonnelDetails("Ann P", "ann5@acme.example", "pw5", "558", "Acme7", id));
		assertEquals("Acme7", dao.select(id).getEnterprise());
		assertEquals(1, dao.updateYCMyProfile("Ann Y", "ann6@acme.example", "pw6", id));
		assertEquals("pw6", dao.selectByEmail("ann6@acme.example").getPassword());
		// This overload of updateYCMyProfile also takes a default org id, which is read back as 9.
		assertEquals(1, dao.updateYCMyProfile("Ann Z", "ann7@acme.example", "pw7", 9, id));
		assertEquals(9, dao.select(id).getDefaultOrgId());
		// Unlike the other updates, updateCookieId takes the user id first.
		dao.updateCookieId(id, "cookie-2");
		assertEquals(id, dao.selectByCookieId("cookie-2").getUserId());
	}

	@Test
	void checksRefuseUsersWithoutTypeOrEmailAndUpdatesWithABadId() {
		// A user with no type at all is refused.
		assertThrows(IllegalStateException.class, () -> dao.insert("Ann", "ann@acme.example", "pw", null, null, null, null, null, null,
				null, null, null, null, false, false, 0, 0));
		// An email of a single space counts as missing even when a type is given.
		assertThrows(IllegalStateException.class, () -> dao.insert("Ann", " ", "pw", null, null, null, UserType.FREE, null, null,
				null, null, null, null, false, false, 0, 0));
		assertThrows(IllegalStateException.class, () -> dao.updatePasswordByUserId("pw", 0));
		// The insert inside the lambda runs first, so the row exists and only the empty name is at
		// fault.
		assertThrows(IllegalStateException.class, () -> dao.updateNameByUserId("", insert("ann@acme.example")));
		assertThrows(IllegalStateException.class, () -> dao.updateUserTypeByUserId(null, null, null, 1));
	}

	@Test
	void deletesByEmailAndAllOnlyInTests() {
		insert("ann@acme.example");
		insert("bob@acme.example");
		dao.deleteByUserEmail("ann@acme.example");
		assertNull(dao.selectByEmail("ann@acme.example"));

		// Deleting every row is refused unless isTest is true. The finally block sets it back, so
		// the delete that follows and later tests run as before.
		System.setProperty("isTest", "false");
		try {
			assertThrows(IllegalStateException.class, dao::delete);
		} finally {
			System.setProperty("isTest", "true");
		}
		dao.delete();
		assertNull(dao.selectByEmail("bob@acme.example"));
	}
}
