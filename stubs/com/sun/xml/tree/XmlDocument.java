/*
 * Stand-in for the document class of Sun's old XML parser, served by no registry: a Xerces DOM
 * document. XmlDocumentBuilderFactory makes the parsed documents of this class.
 */
package com.sun.xml.tree;

import org.apache.xerces.dom.DocumentImpl;

public class XmlDocument extends DocumentImpl {
}
