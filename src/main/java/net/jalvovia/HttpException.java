/*
 * Checked IOException subclass for HTTP failures, built from a message, a cause or both.
 */
package net.jalvovia;

import java.io.IOException;

public class HttpException extends IOException {
    
    public HttpException(String msg) {
    	super(msg);
    }
    
    public HttpException(IOException cause) {
    	super(cause);
    }
    
    public HttpException(String msg, IOException cause) {
    	super(msg, cause);
    }
}
