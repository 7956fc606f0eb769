/*
 * Sends HTTP GET and POST requests over HttpURLConnection, either synchronously, returning a
 * Response, or asynchronously on a shared thread pool that reports to a Callback. Each async
 * wrapper calls its synchronous twin in a loop and retries only when that call throws an
 * IOException, up to request.retry attempts. The synchronous methods apply the request's timeouts
 * and headers and read the status code. For codes of 400 and up they return headers only, and for
 * other non-200 codes they throw. A 200 body is buffered through copy, gunzipped when the server
 * says gzip, and checked against Content-Length.
 */
package com.common.utils.http;

import com.common.utils.DLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
* HttpUrlConnection方式请求访问服务器工具类
*/
public class HttpClient {

	// 线程池
	public static ExecutorService executorService = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());


	/**
	 * 异步GET请求
	 */
	public static void get(final Request request, final Callback callback){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Counts attempts, starting at 1 for the first. With retry = 3, exceptions on
				// attempts 1 and 2 loop again, and the third raises the count to 4 > 3, so
				// onFailure gets that exception.
				int retryAndFollowUpCount = 1;
				while (true) {
					try {
						Response response = get(request);
						// A null result from get (null request, bad URL or short body) is reported
						// through onFailure.
						if(response != null && response.responseCode == HttpURLConnection.HTTP_OK){
							callback.onResponse(response);
						}else{
							// A 4xx/5xx Response is dropped here, so the callback sees only the
							// generic exception, not its code or headers.
							callback.onFailure(request, new IOException("Server Side is Error!"));
						}
						// Any outcome without an exception ends the loop, so bad status codes and
						// length mismatches are never retried.
						break;
					} catch (IOException e) {
						if(++retryAndFollowUpCount > request.retry){
							callback.onFailure(request, e);
							break;
						}
					}
				}
			}
		};
		// Tasks go to the shared pool of three threads with an unbounded queue, so at most three
		// requests run at once and the rest wait in order.
		executorService.execute(runnable);
	}

	/**
	 * GET请求
	 */
	public static Response get(Request request) throws IOException{
		if(request == null){
			return null;
		}
		URL url = null;
		try {
			url = new URL(request.url);
			// This writes into the caller's Request, creating its header map if absent, so the
			// header persists for later calls with the same object.
			request.addRequestHeader("Connection", "close"); //不使用KeepAlive
		} catch (MalformedURLException e) {
			// A malformed URL is logged and yields null instead of an exception, so the async path
			// reports it once without retrying.
			DLog.e("url error! url=" + request.url, e);
		}
		if(url == null){
			return null;
		}

		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(request.connTimeout);
			conn.setReadTimeout(request.readTimeout);
			conn.setUseCaches(false); //不使用缓存
			// Matches the GZIPInputStream wrapping below, which runs only when the server answers
			// with Content-Encoding exactly "gzip".
			conn.setRequestProperty("Accept-Encoding", "gzip"); //申请支持压缩
			conn.setRequestProperty("Connection", "close");

			//添加自定义RequestHeader
			if(request.requestHeader != null){
				// Custom headers are set after the defaults, so an entry with the same key
				// replaces them.
				for(Map.Entry<String, String> entry : request.requestHeader.entrySet()){
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// This call sends the request and waits for the status line, within the connect and
			// read timeouts.
			int responseCode = conn.getResponseCode();
			// -1 means unknown: a missing or unparsable header leaves it at -1, which turns off
			// the length check below.
			long contentLength = -1;//数据总长度
			String contentLengthV = conn.getHeaderField("Content-Length");
			if(contentLengthV != null){
				try {
					contentLength = Long.parseLong(contentLengthV);
				} catch (Exception e) {}
			}
			Response response = new Response();
			response.responseCode = responseCode;
			response.responseHeader = conn.getHeaderFields();
			if(responseCode != HttpURLConnection.HTTP_OK){
				// For 4xx/5xx the Response carries code and headers but no content. 1xx, other 2xx
				// and 3xx codes throw, and the async wrapper retries them.
				if(responseCode >= 400){
					return response;
				}else{
					throw new IOException("Server Side is Error!");
				}
			}

			String contentEncoding = conn.getHeaderField("Content-Encoding");
			is = conn.getInputStream();
			if("gzip".equals(contentEncoding)){
				is = new GZIPInputStream(is);
			}
			os = new ByteArrayOutputStream();
			long readLength = copy(is, os);

			// A gzip body is accepted whatever its length, because Content-Length counts
			// compressed bytes while readLength counts decompressed ones.
			if(contentLength == -1 || "gzip".equals(contentEncoding) || contentLength == readLength){
				response.responseContent = ((ByteArrayOutputStream)os).toByteArray();
				return response;
			}
			// Reached when a stated length differs from what was read, for example Content-Length
			// 1000 with 800 bytes read. Callers treat null as failure.
			return null;
		} finally{
			// Each close swallows its own exception so the later closes and disconnect still run.
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if(conn != null){
				conn.disconnect();
			}
		}
	}

	/**
	 * 异步POST请求
	 */
	public static void post(final Request request, final String content, final Callback callback){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				int retryAndFollowUpCount = 1;
				while (true) {
					try {
						Response response = post(request, content);
						if(response != null && response.responseCode == HttpURLConnection.HTTP_OK){
							callback.onResponse(response);
						}else{
							callback.onFailure(request, new IOException("Server Side is Error!"));
						}
						break;
					} catch (IOException e) {
						if(++retryAndFollowUpCount > request.retry){
							callback.onFailure(request, e);
							break;
						}
					}
				}
			}
		};
		executorService.execute(runnable);
	}

	/**
	 * POST请求
	 */
	public static Response post(Request request, String content) throws IOException{
		URL url = null;
		try {
			// Unlike get, a null request is not checked here.
			url = new URL(request.url);
			request.addRequestHeader("Connection", "close"); //不使用KeepAlive
		} catch (MalformedURLException e) {
			// Here a malformed URL becomes an IOException, so the async wrapper retries it up to
			// request.retry times.
			throw new IOException("Create Url object error! url=" + request.url);
		}

		HttpURLConnection conn = null;
		InputStream is = null;
		DataOutputStream os = null;
		ByteArrayOutputStream baos = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true); //允许获取数据
			// Needed before getOutputStream, which fails on a connection without output enabled.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(request.connTimeout);
			conn.setReadTimeout(request.readTimeout);
			conn.setUseCaches(false); //不使用缓存
			// Default body type. A custom header with the same key, applied next, overrides it.
			conn.setRequestProperty("Content-Type", "application/json");

			//添加自定义RequestHeader
			if(request.requestHeader != null){
				for(Map.Entry<String, String> entry : request.requestHeader.entrySet()){
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			//POST时写入数据
			os = new DataOutputStream(conn.getOutputStream());
			// The body is sent as UTF-8 bytes of content, with no length or encoding header set
			// here.
			os.write(content.getBytes("UTF-8"));
			os.flush();

			int responseCode = conn.getResponseCode();
			long contentLength = -1;//数据总长度
			String contentLengthV = conn.getHeaderField("Content-Length");
			if(contentLengthV != null){
				try {
					contentLength = Long.parseLong(contentLengthV);
				} catch (Exception e) {}
			}
			Response response = new Response();
			response.responseCode = responseCode;
			response.responseHeader = conn.getHeaderFields();
			if(responseCode != HttpURLConnection.HTTP_OK){
				if(responseCode >= 400){
					return response;
				}else{
					throw new IOException("Server Side is Error!");
				}
			}

			String contentEncoding = conn.getHeaderField("Content-Encoding");
			is = conn.getInputStream();
			if("gzip".equals(contentEncoding)){
				is = new GZIPInputStream(is);
			}
			baos = new ByteArrayOutputStream();
			long readLength = copy(is, baos);

			// Same acceptance rule as in get: unknown length, a gzip body, or an exact byte match.
			if(contentLength == -1 || "gzip".equals(contentEncoding) || contentLength == readLength){
				response.responseContent = baos.toByteArray();
				return response;
			}
			return null;
		}finally{
			if(os != null){
				try {
					os.close();
				} catch (Exception e1) {
				}
			}
			if(baos != null){
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if(conn != null){
				conn.disconnect();
			}
		}
	}

	/**
	 * 拷贝输入流到输出流
	 * @return 拷贝的字节数
	 * @throws IOException
	 */
	public static long copy(final InputStream input, final OutputStream output) throws IOException {
		// Reads in 4096-byte chunks until end of stream and returns the total written. For
		// example, reads of 4096, 4096 and 1808 give 10000. Neither stream is closed here, so
		// callers close both.
		final byte[] buffer = new byte[4096];
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
}
