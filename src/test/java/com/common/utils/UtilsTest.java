/*
 * Robolectric tests for static helpers: locale-based language and country codes, lenient number
 * parsing, JSON key listing, an encrypt and decode pair, thread, orientation and foreground
 * checks, debug-gated logging, reflection lookups and permission checks. The default locale and
 * the log debug flag are process-wide, so reset puts both back after each test.
 */
package com.common.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.util.Base64;
import java.util.Arrays;
import java.util.Locale;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/**
	 * Captured when JUnit builds the instance for a test, before that test changes the locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void reset() {
		Locale.setDefault(locale);
		DLog.setDebug(false);
	}

	@Test
	public void localUtils() throws Exception {
		Locale.setDefault(new Locale("zh", "HK"));
		assertEquals("tw", LocalUtils.getSystemLang());
		assertEquals("hk", LocalUtils.getCtyByLocale());
		Locale.setDefault(new Locale("zh", "CN"));
		assertEquals("zh", LocalUtils.getSystemLang());
		assertEquals("zh", LocalUtils.getLanguage());
		assertEquals(42L, LocalUtils.parseLong("42"));
		// A string that is not a whole number yields 0 rather than an exception.
		assertEquals(0L, LocalUtils.parseLong("4x"));
		assertEquals(Arrays.asList("a"), LocalUtils.getJsonKeyList(new JSONObject("{\"a\":1}")));
		// The input to encrypt is the Base64 text of "hi", yet decode returns plain "hi", so
		// decode also undoes the Base64 step.
		String hidden = LocalUtils.encrypt(Base64.encodeToString("hi".getBytes(), 0), "k");
		assertEquals("hi", LocalUtils.decode(hidden, "k"));
		assertNull(LocalUtils.decode("-1", "k"));
		assertTrue(LocalUtils.isMainThread());
		assertTrue(LocalUtils.isPortrait(RuntimeEnvironment.getApplication()));
		// An unknown package and a null context both give false instead of throwing.
		assertFalse(LocalUtils.isAppOnForeground(RuntimeEnvironment.getApplication(), "no.such.app"));
		assertFalse(LocalUtils.isAppOnForeground(null, "x"));
	}

	@Test
	public void dLogPrintsOnlyInDebug() {
		// Logged while debug is still off, so it is absent from the expected list below.
		DLog.d("p", "banner", null, "hidden");
		DLog.setFlag("TAG_T");
		DLog.setDebug(true);
		DLog.d("p", "banner", null, "show");
		DLog.d("", "", "", "", "", "");
		DLog.e("boom");
		// setDebug(true) logs its own line under the flag tag. The arguments "p", "banner", null
		// and "show" come out as "p__banner==>show" with the null skipped. The call with only
		// empty strings leaves no line, and e logs its message as given.
		assertEquals(Arrays.asList("set appDebug = true", "p__banner==>show", "boom"), messages("TAG_T"));
		assertTrue(ShadowLog.getLogsForTag("SDK_9999").isEmpty());
	}

	private static java.util.List<String> messages(String tag) {
		java.util.List<String> list = new java.util.ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			list.add(item.msg);
		}
		return list;
	}

	@Test
	public void miscUtils() {
		assertEquals("/", MiscUtils.getStringFieldValue("java.io.File", "separator"));
		// pathSeparatorChar is a char field, not a String, so the lookup yields null.
		assertNull(MiscUtils.getStringFieldValue("java.io.File", "pathSeparatorChar"));
		assertTrue(MiscUtils.checkClass("com.common.utils.MiscUtils"));
		assertFalse(MiscUtils.checkClass("com.common.utils.NoSuchClass"));
	}

	@Test
	public void permissionUtils() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(PermissionUtils.getPermissions(app).contains(Manifest.permission.INTERNET));
		assertTrue(PermissionUtils.getPermissions(app, "no.such.app").isEmpty());
		assertFalse(PermissionUtils.isGranted(app, Manifest.permission.INTERNET));
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		assertTrue(PermissionUtils.isGranted(app, Manifest.permission.INTERNET));
		// isGranted needs every listed permission, and CAMERA was never granted; with no
		// permission listed it returns true.
		assertFalse(PermissionUtils.isGranted(app, Manifest.permission.INTERNET, Manifest.permission.CAMERA));
		assertTrue(PermissionUtils.isGranted(app));
	}
}
