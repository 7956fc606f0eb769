/*
 * Checks the device-identity helpers under Robolectric: the 19-character unique id and its check
 * character, the fallback when the stored id file can't be read, the DeviceInfo and SystemInfo
 * getters, encrypted preference round trips and the kept user agent. Tests share only the
 * Robolectric application context and touch its files and preferences directly.
 */
package com.evlara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void uniqueIdIsStableAndEndsWithItsCheckCharacter() {
        String id = new DeviceIdentifier(ctx).getUniqueId();
        // Two separate DeviceIdentifier instances must agree, so the id is kept rather than drawn
        // anew; 18 characters carry data and the 19th checks them.
        assertEquals(id, new DeviceIdentifier(ctx).getUniqueId());
        assertEquals(19, id.length());
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
        int sum = 0;
        for (int i = 0; i < 18; i++) {
            int v = alphabet.indexOf(id.charAt(i));
            assertTrue(v >= 0);
            // Even positions double the value and fold bit 6 back into the low six bits; odd
            // positions add the square. Example: v = 40 at an even position gives 80, so 16 + 1 =
            // 17 is added.
            sum += i % 2 == 0 ? ((v * 2) & 0x3F) + ((v * 2) >> 6) : v * v;
        }
        sum &= 0x3F;
        // The sum, cut to six bits, picks alphabet[64 - sum]; a sum of 0 would index 64, past the
        // end, so it maps to '0'. Example: a sum of 70 becomes 70 & 63 = 6, which picks
        // alphabet[58], 'w'.
        assertEquals(sum == 0 ? '0' : alphabet.charAt(64 - sum), id.charAt(18));
    }

    @Test
    public void unreadableStoredIdFileFallsBackToAFullLengthHash() throws Exception {
        // Puts content the id loader cannot read into the props file; the loader is then expected
        // to fall back to the hash of Build.MODEL.
        Files.write(new File(ctx.getFilesDir(), KeyConstants.getPropsFileName()).toPath(), "uid=\\u00zz".getBytes("UTF-8"));
        assertEquals(HashUtil.hash(Build.MODEL), new DeviceIdentifier(ctx).loadPersistentId(ctx));
    }

    @Test
    public void deviceInfoAndSystemInfoGetters() {
        assertEquals("evlara-demo-app", DeviceInfo.getAppId(ctx));
        String uid = DeviceInfo.getUniqueId(ctx);
        assertFalse(uid.isEmpty());
        assertEquals(uid, DeviceInfo.getUniqueId(ctx));
        assertEquals(uid, DeviceInfo.getStoredId(ctx)); // read back from its obscured cache file
        assertEquals(Build.MODEL, DeviceInfo.getModel());
        assertFalse(DeviceInfo.getLocale().isEmpty());
        // A null property name yields the default that was passed in.
        assertEquals("def", SystemInfo.getBuildProperty(ctx, null, "def"));
        assertNotNull(SystemInfo.getBuildDescription(ctx));
        assertNotNull(SystemInfo.getBatteryInfo(ctx));
    }

    @Test
    public void prefsCryptoRoundTripAndDefault() {
        // Before anything is saved, the default comes back.
        assertEquals("none", PrefsCrypto.loadEncrypted(ctx, "p", "data", "key", "none"));
        assertTrue(PrefsCrypto.saveEncrypted(ctx, "p", "data", "secret text", "key"));
        String stored = ctx.getSharedPreferences("p", Context.MODE_PRIVATE).getString("data", null);
        // The stored preference must not hold the plain text, either whole or in part.
        assertNotEquals("secret text", stored);
        assertFalse(stored.contains("secret"));
        assertEquals("secret text", PrefsCrypto.loadEncrypted(ctx, "p", "data", "key", "none"));
    }

    @Test
    public void userAgentIsLookedUpOnTheMainThreadAndKept() {
        UserAgentProvider.initUserAgent(ctx);
        // The lookup started by initUserAgent runs as main-looper work, so the looper is drained
        // before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        String ua = UserAgentProvider.getUserAgent(ctx);
        assertNotNull(ua);
        assertFalse(ua.isEmpty());
        // The same value is also kept in PrefStore under default_user_agent.
        assertEquals(ua, PrefStore.getString(ctx, "default_user_agent", null));
    }
}
