/*
 * HttpException carrying the status code and response headers, with the code in its message.
 */
package net.jalvovia;

import java.util.List;
import java.util.Map;

public final class ResponseCodeException extends HttpException {
    public final int statusCode;
    public final Map<String,List<String>> headers;
    
    public ResponseCodeException(int statusCode, Map headers) {
    	super("Response code: " + statusCode);
    	this.statusCode = statusCode;
    	this.headers = headers;
    }
}
