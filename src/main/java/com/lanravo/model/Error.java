/*
 * Turns an HTTP error response into an Error read from its JSON body. It returns null when the
 * body cannot be read or parsed, when it is an empty array, or when the first entry lacks a name
 * or message.
 */
package com.lanravo.model;

import com.lanravo.Lanravo;
import com.lanravo.util.ContraUtils;

import java.io.StringReader;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class Error
{	
	public String name, message, param;
	
	public static Error fromResponse(Response response)
	{
		Error skError = null;
		try
		{
			//peekBody retrieves the response without clearing the buffer.
			ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);
			Headers headers = response.headers();

			BufferedSource source = responseBody.source();
			source.request(Long.MAX_VALUE);
			Buffer buffer = source.buffer();

			String responseAsString;

			// A gzip Content-Encoding header means the peeked bytes are compressed, so they are
			// inflated from a clone of the buffer. Any other encoding is read directly as UTF-8.
			if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding")))
			{
				GzipSource gzippedResponseBody = null;
				gzippedResponseBody = new GzipSource(buffer.clone());
				buffer = new Buffer();
				buffer.writeAll(gzippedResponseBody);
				responseAsString = buffer.readUtf8();
				gzippedResponseBody.close();
			}
			else
			{
				responseAsString = buffer.readUtf8();
			}
			responseBody.close();

			// The body must be a JSON array, and only its first element is used.
			Error[] errors = Lanravo.GSON.fromJson(new StringReader(responseAsString), Error[].class);
			if (errors.length > 0)
			{
				skError = errors[0];
				if (skError.name == null || skError.message == null)
				{
					skError = null;
				}
			}
		}
		catch (Exception e)
		{
			ContraUtils.log("Error", "e", e, "Error reading response");
		}

		return skError;
	}
}
