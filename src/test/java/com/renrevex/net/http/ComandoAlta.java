package com.renrevex.net.http;

import com.renrevex.net.http.event.CResultadoOperacionXML;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Comando de pruebas: responde con la operacion y el telefono leidos del mensaje, y como Otro el
 * texto del ultimo campo, leido del documento.
 */
public class ComandoAlta implements IComandoHTTP {
    public CResultadoOperacionXML ejecutarOperacion(CMensajeHTTP mensaje) {
        try {
            String xml = "<MSG_WEB><Operacion>" + mensaje.getOperacion() + "</Operacion><Resultado>1</Resultado>"
                         + "<Telefono>" + mensaje.getTelefono() + "</Telefono><Otro>"
                         + mensaje.getDocument().getDocumentElement().getLastChild().getTextContent() + "</Otro></MSG_WEB>";
            return new CResultadoOperacionXML(true, "0", DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
        } catch (Exception e) {
            return null;
        }
    }
}
