package com.renrevex.net.http.event;

import org.w3c.dom.Document;

/******************************************************************************************************************************/
/**
 *  Clase para encapsular la informacion de una respuesta a un servlet que lleva
 * un mensaje XML
 * 
 */

public class CHTTPXMLResponse extends CHTTPResponse {

	/**
	 * Mensaje XML
	 * 
	 */
	Document _mensaje = null;

	/**
	 * Telefono del usuario
	 * 
	 */
	String _sTelefono;

	/**
	 * Identificador del mensaje enviado al servlet
	 * 
	 */
	String _sIdMensaje;

	/**
	 * The document is kept by reference; _mensaje starts as null, so getMensaje returns null until
	 * a document is set.
	 */
	public void setMensaje(Document doc) {
		_mensaje = doc;
	}

	public Document getMensaje() {
		return _mensaje;
	}

	public void setTelefono(String t) {
		_sTelefono = t;
	}

	public String getTelefono() {
		return _sTelefono;
	}

	/**
	 * The telephone and message id are stored as given, with null accepted.
	 */
	public void setIdMensaje(String id) {
		_sIdMensaje = id;
	}

	public String getIdMensaje() {
		return _sIdMensaje;
	}

}
