/*
 * Mutable holder for one request's outcome; package fields start at zero, empty or false.
 */
package com.evlara.android;

public class RequestResult {
	public int code;
    public String contentType;
    public String headers;
    int statusCode=0;
	String url="";
	String host="";
	String method="";
	String reason="";
	int redirectCount=0;
	boolean cached=false;
	String redirectUrl="";
}
