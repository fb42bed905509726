package com.renrevex.net.http.event;

import java.util.Hashtable;

/**
 * Clase para encapsular la informacion de un evento de una peticion a un servlet
 * 
 */

public class CHTTPEvent {

	/**
	 * Parametros de inicializacion de un servlet
	 * 
	 */
	Hashtable _servletInitParameters;

	/**
	 * Parametros de inicializacion de contexto de un servlet
	 * 
	 */
	Hashtable _contextInitParameters;

	/**
	 * Atributos del contexto
	 * 
	 */
	Hashtable _contextAttributes;

	/**
	 * Atributos de la peticion servlet
	 * 
	 */
	Hashtable _requestAttributes;

	/**
	 * Nombre de los parametros de la peticion servlet
	 * 
	 */
	Hashtable _parametersNames;

	/**
	 * Nombre de los headers de la peticion servlet
	 * 
	 */
	Hashtable _headersNames;

	/**
	 * Cokies adjuntas de la peticion servlet
	 * 
	 */
	Hashtable _cookies;
}
