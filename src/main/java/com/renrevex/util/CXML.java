package com.renrevex.util;

import org.w3c.dom.Node;

/**
 * Utilidades para leer documentos XML.
 */
public class CXML {

    /**
     * Devuelve el texto que contiene el elemento: {@code <Operacion>Alta</Operacion>} da "Alta".
     */
    public static String getNodeValue(Node nodo) {
        return nodo.getTextContent();
    }
}
