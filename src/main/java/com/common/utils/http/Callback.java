package com.common.utils.http;

import java.io.IOException;

/**
 * Result of an asynchronous HttpClient call, called on the pool thread that ran the request.
 */
public interface Callback {

	void onFailure(Request request, IOException e);

	void onResponse(Response response);
}
