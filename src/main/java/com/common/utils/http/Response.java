package com.common.utils.http;

import java.util.List;
import java.util.Map;

/**
 * What HttpClient read from the server: the status code, the headers and the body (null for codes
 * of 400 and above).
 */
public class Response {
	public int responseCode;
	public Map<String, List<String>> responseHeader;
	public byte[] responseContent;
}
