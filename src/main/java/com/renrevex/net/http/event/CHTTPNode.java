/*
 * Pairs a field name with its value, optionally keeping the DOM node it came from; the
 * two-argument constructor leaves the node null.
 */
package com.renrevex.net.http.event;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Nodo
 * 
 */

public class CHTTPNode {
	String _campo;
	String _valor;
	Vector _atributos;
	Node _node;

	public String getCampo() {
		return _campo;
	}

	public String getValor() {
		return _valor;
	}

	public Node getNode() {
		return _node;
	}

	public CHTTPNode(String campo, String valor) {
		_campo = campo;
		_valor = valor;
	}

	public CHTTPNode(String campo, String valor,Node node) {
		_campo = campo;
		_valor = valor;
		_node=node;		
	}



}
