/*
 * HttpException whose message names the rejected content type.
 */
package net.jalvovia;

public final class InvalidContentTypeException extends HttpException {
	
    public InvalidContentTypeException(String contentType) {
    	super("Invalid content type: " + contentType);
    }
}
