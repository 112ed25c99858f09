/*
 * Encodes a parameter map as an application/x-www-form-urlencoded UTF-8 body and expands
 * Collection and Object-array values into repeated name[] pairs. computeContent builds the bytes
 * on first use and caches them in content, so getLength and writeTo always agree. Changes to data
 * after that first call no longer affect the output. retrySupported is true, and writeTo writes
 * the same cached bytes each time it runs.
 */
package com.o12s.musiccare.webservices;

import com.google.api.client.http.HttpContent;
import com.google.api.client.util.escape.CharEscapers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class UrlEncodedContentArraySupport implements HttpContent {

	public Object data;
	public String contentType = "application/x-www-form-urlencoded";
	/**
	 * Encoded body, null until the first computeContent call and reused by every later call.
	 */
	private byte[] content;


	public UrlEncodedContentArraySupport(Object data) {
		super();
		this.data = data;
	}

	@Override
	public long getLength() {
		try {
			return computeContent().length;
		} catch (UnsupportedEncodingException e) {
			// Reports a length of 0 only if the platform lacks UTF-8, which is the one checked
			// exception computeContent declares.
			return 0;
		}
	}

	public String getEncoding() {
		return null;
	}

	@Override
	public String getType() {
		return contentType;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(computeContent());
	}

	private byte[] computeContent() throws UnsupportedEncodingException {
		if (content == null) {
			StringBuilder buf = new StringBuilder();
			boolean first = true;
			// mapOf turns null data into an empty map, which yields an empty body.
			for (Map.Entry<String, Object> nameValueEntry : mapOf(data).entrySet()) {
				Object value = nameValueEntry.getValue();
				// A null value drops the parameter entirely, including its name, while an empty
				// string keeps the name.
				if (value == null) {
					continue;
				}
				// The key is escaped once and reused for every repeated value, and the "[]" suffix
				// is added after escaping, so the brackets are sent literally.
				String name = CharEscapers.escapeUri(nameValueEntry.getKey());
				// support for arrays
				if (value instanceof Collection<?>) {
					for (Object repeatedValue : (Collection<?>)value) {
						first = appendParam(
								first,
								buf,
								new StringBuilder(name).append("[]").toString(),
								repeatedValue);
					}
					continue;
				}
				Class<?> clz = value.getClass();
				if (clz.isArray()) {
					for (Object repeatedValue : (Object[])value) {
						first = appendParam(
								first,
								buf,
								new StringBuilder(name).append("[]").toString(),
								repeatedValue);
					}
					continue;
				}
				first = appendParam(first, buf, name, value);
			}
			content = buf.toString().getBytes("UTF-8");
		}
		return content;
	}

	/**
	 * Append a single parameter.

	 * @param first if this is the first parameter appended
	 * @param buf the buffer to append to
	 * @param name the name of the parameter
	 * @param value the value of the parameter
	 * @return next value of first
	 */
	private static boolean appendParam(boolean first, StringBuilder buf, String name, Object value) {
		// The first flag suppresses the leading '&'. It is returned so the caller can pass it into
		// the next call, which keeps the separators right across entries and repeated values.
		if (first) {
			first = false;
		} else {
			buf.append('&');
		}
		buf.append(name);
		String stringValue = CharEscapers.escapeUri(value.toString());
		// An empty escaped value writes the bare name, so {"q": ""} encodes as q rather than q=.
		if (stringValue.length() != 0) {
			buf.append('=').append(stringValue);
		}
		return first;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> mapOf(Object o) {
		if (o == null) {
			return Collections.emptyMap();
		}
		if (o instanceof Map<?, ?>) {
			return (Map<String, Object>) o;
		}
		return null;
	}

	@Override
	public boolean retrySupported() {
		return true;
	}
}
