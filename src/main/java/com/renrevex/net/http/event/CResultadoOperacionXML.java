package com.renrevex.net.http.event;

import org.w3c.dom.Document;

/**
 * Clase para encapsular el resultado de una operacion sobre el mensaje XML
 * de recibido de una peticion de un servlet
 * 
 */

public class CResultadoOperacionXML {

	boolean _resultado;
	String _codigoMensaje;		
	Document _doc;



	public boolean getResultado() {
	  return _resultado;
	}

	public String getCodigoMensaje() {
	  return _codigoMensaje;
	}

	public void setMensaje(Document doc) {
	  _doc= doc;
	}

	public Document getMensaje() {
	  return _doc;
	}

	/**
	 * The argument order is resultado, cod, doc. Afterwards only the document can be replaced,
	 * through setMensaje.
	 */
	public CResultadoOperacionXML(boolean resultado,String cod,Document doc)
	{
		_codigoMensaje=cod;
		_resultado=resultado;
		_doc=doc;		
	}



}
