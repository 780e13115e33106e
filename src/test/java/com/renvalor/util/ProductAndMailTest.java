/*
 * Each test sets only the system properties it needs and clears them in finally, since they are
 * global to the JVM. App resolution is checked by stacking sources one at a time, so each
 * assertion shows the newest source outranking all earlier ones.
 */
package com.renvalor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvalor.entity.MenuItem;
import com.renvalor.entity.MenuItemType;
import com.renvalor.entity.User;
import com.renvalor.framework.notification.EmailSender;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

// Product resolution, e-mail in the test context, API keys from the licence, menus
class ProductAndMailTest {

	@TempDir
	Path dir;

	@Test
	void appComesFromParameterAttributeSessionPropertyElseNoApp() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// With no parameter, attribute, session value or property, getApp answers NO_APP rather
		// than null.
		assertEquals(App.NO_APP, App.getApp(request));
		System.setProperty(App.APP_SYS_PROPERTY, "yc");
		try {
			// A null request is accepted and falls through to the system property.
			assertEquals(App.YC, App.getApp(null));
			request.getSession().setAttribute(App.APP, App.HEAP_HERO);
			assertEquals(App.HEAP_HERO, App.getApp(request));
			// The request attribute and the parameter carry the product name Base64-encoded. The
			// order of precedence runs parameter over request attribute over session over
			// property.
			request.setAttribute(App.APP_HTTP_PARAMETER, CodecUtil.base64Encode("fastThread"));
			assertEquals(App.FAST_THREAD, App.getApp(request));
			request.addParameter(App.APP_HTTP_PARAMETER, CodecUtil.base64Encode("GCeasy"));
			assertEquals(App.GC_EASY, App.getApp(request));
		} finally {
			System.clearProperty(App.APP_SYS_PROPERTY);
		}
		// A name lineantValueOf does not know, such as "gc", is refused with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> App.lineantValueOf("gc"));
		assertEquals("/gc-index.jsp", App.fwdFriendlyURL(App.GC_EASY.indexPage()));
	}

	@Test
	void eachSendFormIsRecordedInTheTestContext() throws Exception {
		Map<String, Object> sent = TContext.getTContext();
		// The context map outlives a single test, so it is emptied before counting what these
		// sends record.
		sent.clear();
		Path attachment = Files.writeString(dir.resolve("report.txt"), "r");
		EmailSender.send(EmailSender.FROM, "ann@acme.example", "Plain", "body 1");
		EmailSender.send(EmailSender.FROM, "bob@acme.example", "Html", "<b>body 2</b>", attachment.toString(), "cc@acme.example", "bcc@acme.example");
		EmailSender.send(EmailSender.FROM, List.of("c@acme.example", "d@acme.example"), "List", "body 3", null, null, null);

		// Each field keeps one value per send, joined by "=-=" in send order. The sender is
		// recorded as DEFAULT_EMAIL all three times although FROM was passed, and a recipient list
		// appears as its toString.
		assertEquals(EmailSender.DEFAULT_EMAIL + "=-=" + EmailSender.DEFAULT_EMAIL + "=-=" + EmailSender.DEFAULT_EMAIL, sent.get(EmailSender.FROM_TEXT));
		assertEquals("ann@acme.example=-=bob@acme.example=-=[c@acme.example, d@acme.example]", sent.get(EmailSender.TO_TEXT));
		assertEquals("Plain=-=Html=-=List", sent.get(EmailSender.SUBJECT_TEXT));
		assertEquals("body 1=-=<b>body 2</b>=-=body 3", sent.get(EmailSender.BODY_TEXT));

		sent.clear();
		System.setProperty(EmailSender.DISABLE_EMAIL_SYSTEM_PROPERTY, "true");
		try {
			EmailSender.send(EmailSender.FROM, "ann@acme.example", "Plain", "body");
			// With the disable property set, send records nothing, so the key stays absent.
			assertNull(sent.get(EmailSender.TO_TEXT));
		} finally {
			System.clearProperty(EmailSender.DISABLE_EMAIL_SYSTEM_PROPERTY);
		}
		assertTrue(EmailSender.buildEmailSignature("Ann Lee").contains("Ann Lee | "));
		assertTrue(EmailSender.buildYCAnswersEmailSignature("Ann Lee").contains("+1 (555) 010 0199"));
		assertTrue(EmailSender.buildYCAnswersEmailSignature("Ann Lee").contains(">Ann Lee | <"));
	}

	@Test
	void enterpriseOfferingGetsNoKeyFromTheRefusingLicence() {
		System.setProperty(AppOfferingEnum.APP_OFFERING_PROPERTY, "ENTERPRISE");
		try {
			MockHttpServletRequest request = new MockHttpServletRequest();
			request.getSession().setAttribute("user", new User());
			assertNull(APIKeyBuilder.getUserNoKey(request));
		} finally {
			System.clearProperty(AppOfferingEnum.APP_OFFERING_PROPERTY);
		}
	}

	@Test
	void menuItemsTakeTheirTextFromTheCallersTypeAndEmailPrefix() {
		MenuItemType dashboard = new MenuItemType() {
			public String uiText() { return "Dashboard"; }
			public boolean isModal() { return true; }
			public String menuId() { return "menu-dash"; }
		};
		MenuItem child = new MenuItem(dashboard, true, "/dash", MenuItem.NONE);
		MenuItem parent = new MenuItem(null, true, "#", List.of(child), MenuItem.NEWTAB);
		// The child's text, id and modal flag all come from its MenuItemType. The parent, built
		// with a null type and a child list, is a submenu whose text is MenuItem.NONE.
		assertEquals("Dashboard", child.uiText());
		assertEquals("menu-dash", child.menuId());
		assertTrue(child.isModal() && parent.isSubMenu());
		assertEquals(MenuItem.NONE, parent.uiText());

		User user = new User();
		user.setEmail("ann.lee@acme.example");
		// The prefix is the part before the @, with the dot kept.
		assertEquals("ann.lee", user.getEmailPrefix());
	}
}
