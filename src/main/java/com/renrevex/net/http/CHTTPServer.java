package com.renrevex.net.http;

import com.renrevex.net.http.event.CHTTPXMLEvent;
import com.renrevex.net.http.event.CHTTPXMLResponse;
import com.renrevex.net.http.utils.CHTTPUtils;
import com.renrevex.util.CFichLog;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.AbstractHandler;
import org.mortbay.xml.XmlConfiguration;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Servidor HTTP (Jetty) que recibe mensajes XML por POST y los entrega al listener.<br>
 * La configuracion es un fichero XML de Jetty (ver jetty.xml) que crea el Server y su conector.<br>
 * La respuesta es el documento del CHTTPXMLResponse en ISO-8859-1.<br>
 */
public class CHTTPServer {
    String          _config;
    IHTTPListener   _listener;
    CClassHandler   _classHandler;
    Server          _server;

    public void addListener(IHTTPListener listener) {
        _listener = listener;
    }

    public void addHandler(CClassHandler classHandler) {
        _classHandler = classHandler;
    }

    /**
     * @param config Ruta del fichero de configuracion de Jetty
     */
    public void setConfig(String config) {
        _config = config;
    }

    public void start() throws Exception {
        // La tabla de handlers pasa al listener, que es quien despacha las operaciones
        if ((_listener instanceof CHandlerHTTP) && (_classHandler != null))
            ((CHandlerHTTP) _listener)._handler = _classHandler;
        _server = (Server) new XmlConfiguration(new File(_config).toURI().toURL()).configure();
        _server.setHandler(new AbstractHandler() {
            public void handle(String target, HttpServletRequest request, HttpServletResponse response,
                               int dispatch) throws IOException {
                atender(target, request, response);
                ((Request) request).setHandled(true);
            }
        });
        _server.start();
    }

    public void stop() throws Exception {
        _server.stop();
    }

    /**
     * Parsea el cuerpo de la peticion y devuelve el documento que responde el listener.
     */
    void atender(String target, HttpServletRequest request, HttpServletResponse response) throws IOException {
        CHTTPXMLEvent evento = new CHTTPXMLEvent();
        evento.setServlet(target.substring(target.lastIndexOf('/') + 1));
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            //Se desactivan las entidades externas
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            evento.setMensaje(dbf.newDocumentBuilder().parse(
                new InputSource(new StringReader(CHTTPUtils.getContenidoPost(request)))));
        } catch (Exception e) {
            CFichLog.WriteInfoLog(2, "CHTTPServer", "El mensaje no es XML: " + e.toString());
        }
        CHTTPXMLResponse respuesta = _listener.onOperacion(evento);
        response.setContentType("text/xml; charset=ISO-8859-1");
        response.setStatus(HttpServletResponse.SC_OK);
        if (respuesta.getMensaje() != null)
            new XMLSerializer(response.getOutputStream(), new OutputFormat("xml", "ISO-8859-1", false))
                .serialize(respuesta.getMensaje());
    }
}
