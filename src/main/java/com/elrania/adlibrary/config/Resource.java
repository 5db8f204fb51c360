package com.elrania.adlibrary.config;

/**
 * Built-in ad keys, used when the server config names none. No key is built in here, so an ad
 * SDK started with one reports no fill.
 */
public class Resource {
    public static final String UNITYADS_KEY = "";
}
