/*
 * Callback for raw HTTP responses and errors, with a reset for state kept between them.
 */
package com.cm.speech.qnet.handler;

import com.cm.speech.http.RawResponse;

public interface ResponseListener {
	
	public void reset();
	
	public void onHttpResponse(RawResponse resp);
	
	public void onError(Exception e);
}
