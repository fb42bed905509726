package com.renrevex.net.http.event;

import org.w3c.dom.Document;

/**
 * Clase para encapsular la informacion de una respuesta a un servlet que lleva
 * un mensaje XML
 * 
 */

public class CHTTPXMLEvent extends CHTTPEvent {

	/**
	 * Mensaje XML
	 * 
	 */
	Document _mensaje;

	/**
	 * Nombre de Servlet de la URL
	 * 
	 */
	String _servlet;

	/**
	 * The document is kept by reference, so later changes to it show through getMensaje.
	 */
	public void setMensaje(Document doc) {
		_mensaje = doc;
	}

	public Document getMensaje() {
		return _mensaje;
	}

	public void setServlet(String servlet) {
		this._servlet = servlet;
	}

	public String getServlet() {
		return this._servlet;
	}




}
