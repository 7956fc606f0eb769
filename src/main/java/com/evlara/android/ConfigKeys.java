package com.evlara.android;

/** Paths on the ad server (HttpService puts the server address setting before them). */
public class ConfigKeys {
    /** The slot's ad configuration: providers and order. */
    public static final String CONFIG_PATH = "/ad/config";
    /** One provider's ad data. */
    public static final String PROVIDER_PATH = "/ad/provider";
}
