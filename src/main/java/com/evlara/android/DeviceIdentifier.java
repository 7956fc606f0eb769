/*
 * Derives a per-device id string from the device id, the value stored in imsi, and, when both are
 * empty, the Android ID or MAC address, hashed together with a static seed. If all of these are
 * empty, a stored random hash is used instead. All work happens in the constructor, so each new
 * instance re-reads device info. getUniqueId returns 18 hash characters, normalized, plus one
 * check character, and the other getters return the raw inputs with null turned into "".
 */
package com.evlara.android;

import android.content.Context;
import android.os.Build;

import java.util.Properties;

public class DeviceIdentifier {
    private String deviceId;
    private String imsi;
    private String uniqueId;
    private String androidId;
    private static String keySeed;

    public DeviceIdentifier(Context ctx) {
        deviceId = "";
        imsi = "";
        androidId = "";
        deviceId = DeviceInfo.getDeviceId(ctx);
        // The imsi field is filled from DeviceInfo.getUniqueId; null becomes "" below so
        // concatenation does not insert the text "null".
        imsi = DeviceInfo.getUniqueId(ctx);

        boolean noDeviceId = false;
        boolean noImsi = false;
        if (deviceId == null) {
            deviceId = "";
            noDeviceId = true;
        } else if (deviceId.length() == 0) {
            noDeviceId = true;
        }
        if (imsi == null) {
            imsi = "";
            noImsi = true;
        } else if (imsi.length() == 0) {
            noImsi = true;
        }
        // 设备 ID 和 IMSI 都取不到时改用 Android ID，再取不到时改用 MAC 地址
        boolean needMac = false;
        // The Android ID is only consulted when both earlier values are empty; otherwise androidId
        // stays "".
        if (noDeviceId && noImsi) {
            androidId = DeviceInfo.getAndroidId(ctx);
            // Only an empty, non-null Android ID moves on to the MAC address step.
            if (androidId != null && androidId.length() == 0) {
                needMac = true;
            }
        }
        // 以上都为空时使用本地持久化的随机标识
        boolean usePersistentId = false;
        if (needMac) {
            androidId = DeviceInfo.getMacAddress(ctx);
            // Only an empty, non-null MAC address switches to the stored random id.
            if (androidId != null && androidId.length() == 0) {
                usePersistentId = true;
            }
        }

        String identifier;
        if (usePersistentId) {
            identifier = loadPersistentId(ctx);
        } else {
            // If keySeed is null, Java string concatenation appends the text "null" to the hash
            // input.
            identifier = HashUtil.hash(deviceId + imsi + androidId + keySeed);
        }

        // Keeps characters 7 through 24 (18 characters), so the hash needs at least 25 characters
        // or substring throws.
        identifier = identifier.substring(7, 25);

        identifier = StringUtil.normalize(identifier);

        uniqueId = appendCheckDigit(identifier);
    }

    /**
     * Even positions add the doubled digit value folded into 6 bits: 80 gives 80 & 63 = 16 plus 80
     * >> 6 = 1, so 17 is added. Odd positions add the value squared. If anything throws, the input
     * is returned without a check character.
     */
    private static String appendCheckDigit(String input) {
        String result = input;
        try {
            int sum = 0;
            for (int i = 0; i < input.length(); i++) {
                char ch = input.charAt(i);
                if (i % 2 == 0) {
                    int v = StringUtil.digitValue(ch) * 2;
                    sum += v & 0x3F;
                    v >>= 6;
                    sum += v;
                } else {
                    int v = StringUtil.digitValue(ch);
                    sum += v * v;
                }
            }

            // Keeps the sum modulo 64; for example, 130 becomes 2 and the check character is
            // checkChar(62).
            sum &= 0x3F;
            if (sum == 0) {
                result += "0";
            } else {
                result += Character.toString(StringUtil.checkChar(64 - sum));
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Returns the stored random id and creates and saves one on first use. If anything throws it
     * falls back to the hash of Build.MODEL, like a failed hash does.
     */
    String loadPersistentId(Context ctx) {
        String result = null;
        try {
            String fileName = KeyConstants.getPropsFileName();
            Properties properties = PropertiesStore.loadProperties(ctx, fileName);

            String key = KeyConstants.getPersistentIdKey();
            if (properties.containsKey(key)) {
                result = (String) properties.get(key);
            }
            if (result == null) {
                String base = DeviceInfo.getManufacturer()
                        + DeviceInfo.getModel()
                        + RandomUtils.nextInt(Integer.MAX_VALUE)
                        + System.currentTimeMillis()
                        + DeviceInfo.getOsVersion()
                        + keySeed;
                result = HashUtil.hash(base);
                // A failed save is ignored, so the next call finds no stored id and generates a
                // different random one.
                if (result != null) {
                    try {
                        properties.put(key, result);
                        PropertiesStore.saveProperties(ctx, properties, fileName);
                    } catch (Throwable e) {
                    }
                }
            }
            if (result == null) {
                result = HashUtil.hash(Build.MODEL);
            }
        } catch (Throwable e) {
            result = HashUtil.hash(Build.MODEL);
        }
        return result;
    }

    static {
        // Runs once per class load; loadSeedKey returns null on any failure, which both hash
        // inputs then carry as "null".
        keySeed = loadSeedKey();
    }

    private static String loadSeedKey() {
        try {
            return CipherUtil.decode("1b142846084b525e6a4d565f647b5d78", "androidos");
        } catch (Throwable e) {
            return null;
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getImsi() {
        return imsi;
    }

}
