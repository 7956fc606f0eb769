package com.evlara.android;

public class Constants {
    /** A video provider's param holding the reward JSON ({"type":..,"amount":..}). */
    public static final String KEY_REWARD = "reward";
}
