package com.renrevex.net.http.event;

/**
 * Clase para encapsular la informacion de una respuesta a un servlet
 * 
 */

public class CHTTPResponse {

	/**
	 * Holds no state of its own; subclasses such as CHTTPXMLResponse add the response data.
	 */
	public CHTTPResponse() {
		super();
	}

}
