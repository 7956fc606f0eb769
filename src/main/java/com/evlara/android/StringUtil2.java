package com.evlara.android;

/** Derives file names (EventDbHelper's database name) from a text: its MD5 hex. */
public class StringUtil2 {
    public static String encode(String s) {
        return HashUtil.hash(s);
    }
}
