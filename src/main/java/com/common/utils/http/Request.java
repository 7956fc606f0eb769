/*
 * Holds the URL, timeouts, attempt limit and headers that HttpClient reads. The constructor
 * percent-encodes the last path segment of a URL that contains a space.
 */
package com.common.utils.http;

import com.common.utils.DLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
* 自定义Request请求参数
*/
public class Request {
	public String url;
	public int connTimeout = 30000;//连接超时时间
	public int readTimeout = 30000;//读取超时时间
	/**
	 * Total attempts, including the first, allowed by HttpClient's async retry loop.
	 */
	public int retry = 3;//最多尝试3次
	public Map<String, String> requestHeader;

	public Request(String url) {
		if(url.contains(" ")){
			try {
				String pathUrl = url.substring(0, url.lastIndexOf("/") + 1);
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				String charSet = "UTF-8";
				fileName = URLEncoder.encode(fileName, charSet);

				url = pathUrl + fileName;
				url = url.replaceAll("\\+", "%20");
			} catch (Exception e) {
				DLog.e(e);
			}
		}
		this.url = url;
	}

	public Request(String url, int connTimeout, int readTimeout) {
		this(url);
		this.connTimeout = connTimeout;
		this.readTimeout = readTimeout;
	}

	public void addRequestHeader(String key, String value) {
		if(requestHeader == null){
			requestHeader = new HashMap<String, String>();
		}
		requestHeader.put(key, value);
	}

	public void addRequestHeaders(Map<String, String> requestHeader){
		// Replaces the whole map, dropping headers added earlier, and keeps the caller's map
		// object, which later puts then change.
		this.requestHeader = requestHeader;
	}
}
