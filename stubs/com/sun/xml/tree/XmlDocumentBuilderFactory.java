/*
 * Stand-in JAXP factory for Sun's old XML parser: it hands on to Xerces' factory and makes its
 * documents XmlDocument. Chosen with
 * -Djavax.xml.parsers.DocumentBuilderFactory=com.sun.xml.tree.XmlDocumentBuilderFactory
 */
package com.sun.xml.tree;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;

public class XmlDocumentBuilderFactory extends DocumentBuilderFactoryImpl {

    public XmlDocumentBuilderFactory() {
        setAttribute("http://apache.org/xml/features/dom/defer-node-expansion", Boolean.FALSE);
        setAttribute("http://apache.org/xml/properties/dom/document-class-name", XmlDocument.class.getName());
    }
}
