/*
 * Decides, for the Apache HTTP client, whether a failed request is sent again. The checks run in a
 * fixed order: the retry limit, then the never-retry exception list, then whether the request was
 * already sent without a listed retriable error. A request that passes all of them is retried
 * after a blocking pause.
 */
package org.synebex.download;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

class RetryHandler implements HttpRequestRetryHandler {

	// Exceptions listed as retriable
	private static HashSet<Class<?>> retriableExceptions = new HashSet<Class<?>>();

	// Exceptions that are never retried
	private static HashSet<Class<?>> nonRetriableExceptions = new HashSet<Class<?>>();

	// The maximum number of retries
	private final int maxRetries;

	// The delay (ms) between retries
	private final int retryIntervalMs;

	static {
		retriableExceptions.add(NoHttpResponseException.class);
		retriableExceptions.add(UnknownHostException.class);
		retriableExceptions.add(SocketException.class);

		// Checked before the retriable list, so these take priority
		nonRetriableExceptions.add(InterruptedIOException.class);
		// Because InterruptedIOException is listed and subclasses match, timeouts such as
		// SocketTimeoutException are never retried.
		nonRetriableExceptions.add(SSLException.class);

	}

	/**
	 * Constructor
	 *
	 * @param maxRetries
	 *            The maximum number of times to retry
	 * @param retryIntervalMs
	 *            The delay (ms) to wait between retries
	 */
	public RetryHandler(int maxRetries, int retryIntervalMs) {
		this.maxRetries = maxRetries;
		this.retryIntervalMs = retryIntervalMs;
	}

	/**
	 * Uses isInstance, so subclasses match too; for example, a ConnectException is a
	 * SocketException and counts as retriable.
	 */
	protected boolean matchesAny(HashSet<Class<?>> set, Throwable t) {
		for (Class<?> set_item : set) {
			if (set_item.isInstance(t))
				return true;
		}
		return false;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		boolean retry = true;

		// A missing attribute is treated as not sent, which lets unlisted errors be retried.
		Boolean b = (Boolean) context
				.getAttribute(ExecutionContext.HTTP_REQ_SENT);
		boolean sent = (b != null && b.booleanValue());

		// With maxRetries 3, failures after executions 1 to 3 are retried and the fourth stops.
		// That allows at most one original attempt plus three retries.
		if (executionCount > maxRetries) {
			// Do not retry if over max retry count
			retry = false;

		} else if (matchesAny(nonRetriableExceptions, exception)) {
			// immediately cancel retry if the error matches
			retry = false;

		} else if (!matchesAny(retriableExceptions, exception) && sent) {
			// a sent request that failed with an unlisted error is not resent
			retry = false;
		}

		if (retry) {
			HttpUriRequest currentReq = (HttpUriRequest) context
					.getAttribute(ExecutionContext.HTTP_REQUEST);
			if (currentReq == null) {
				// nothing to resend
				return false;
			}
		}

		if (retry) {
			// The sleep blocks the thread running the request for retryIntervalMs before the
			// client tries again.
			SystemClock.sleep(retryIntervalMs);
		} else {
			exception.printStackTrace();
		}

		return retry;
	}

}
