/*
 * Runs a CHTTPWebServer with CMessageHandlerHTTP on loopback and calls it through
 * CHttpURLConnection, CHttpURLConnectionExt and CProxyURLConnection. Tests check dispatch of Alta
 * to ComandoAlta, error replies for unknown operations and non-XML bodies, and text with accents
 * and escaped symbols. The helper sinRespuesta stands in for a server that accepts but never
 * replies, to check the exact lines clients send and that they time out and close.
 */
package com.renrevex.net.http;

import static org.junit.Assert.*;

import static org.junit.Assume.assumeNoException;

import com.renrevex.net.http.exceptions.CHttpURLConnectionException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CHTTPWebServer con CMessageHandlerHTTP, llamado con los clientes HTTP del paquete.
 */
public class CHTTPWebServerTest {
    static ServidorPruebas servidor;

    @BeforeClass
    public static void arrancar() throws Exception {
        servidor = new ServidorPruebas();
    }

    @AfterClass
    public static void parar() throws Exception {
        servidor.servidor.stop();
    }

    @Test
    public void despachaLaOperacionAlComando() throws Exception {
        String respuesta = new CHttpURLConnection(servidor.url("alta"), ServidorPruebas.ALTA, 5000).send();
        assertTrue(respuesta.startsWith("<?xml"));
        // ComandoAlta echoes the operation and phone number with Resultado 1.
        assertTrue(respuesta.contains("<Operacion>Alta</Operacion><Resultado>1</Resultado><Telefono>600</Telefono>"));
        // Un campo sin metodo set llega al comando por el documento
        respuesta = new CHttpURLConnection(servidor.url("alta"),
            ServidorPruebas.ALTA.replace("</MSG_WEB>", "<Otro>x</Otro></MSG_WEB>"), 5000).send();
        assertTrue(respuesta.contains("<Otro>x</Otro>"));
    }

    @Test
    public void respuestasDeError() throws Exception {
        String sinHandler = new CHttpURLConnection(servidor.url("baja"),
            "<MSG_WEB><Operacion>Baja</Operacion></MSG_WEB>", 5000, "POST").send();
        // Only Alta has a handler, so Baja comes back under the request's own root with Resultado
        // 0.
        assertTrue(sinHandler.contains("<MSG_WEB><Operacion>Baja</Operacion><Resultado>0</Resultado></MSG_WEB>"));
        String noXML = new CHttpURLConnection(servidor.url("x"), "no es XML", 5000).send();
        assertTrue(noXML.contains("<MSG><Operacion>MSHTTP-ERROR</Operacion><Resultado>0</Resultado></MSG>"));
    }

    @Test
    public void recibeTodo() throws Exception {
        CHttpURLConnection conexion = new CHttpURLConnection(servidor.url("alta"), ServidorPruebas.ALTA, 5000, null);
        // Unlike send, sendRecibeTodo returns the status line and headers followed by the body.
        String todo = conexion.sendRecibeTodo();
        assertTrue(todo.startsWith("HTTP/1.1 200"));
        assertTrue(conexion.isHTTP_OK(todo));
        assertTrue(todo.contains("<Telefono>600</Telefono>"));
        todo = conexion.sendRecibeTodo("text/xml");
        assertTrue(conexion.isHTTP_OK(todo));
        assertTrue(todo.contains("<Telefono>600</Telefono>"));
        // isHTTP_OK judges the status line: the 200 inside the body does not make a 404 count as
        // OK.
        assertFalse(conexion.isHTTP_OK("HTTP/1.0 404 Not Found\n<?xml version=\"1.0\"?><a>200</a>"));
    }

    @Test(expected = CHttpURLConnectionException.class)
    public void metodoNoValido() throws Exception {
        new CHttpURLConnection(servidor.url("alta"), ServidorPruebas.ALTA, 5000, "PUT");
    }

    @Test
    public void conexionExt() throws Exception {
        String respuesta = new CHttpURLConnectionExt(servidor.url("alta"), ServidorPruebas.ALTA, 5000).sendReceive();
        assertTrue(respuesta.startsWith("<?xml"));
        assertTrue(respuesta.contains("<Telefono>600</Telefono>"));
    }

    @Test
    public void proxy() throws Exception {
        // The proxy is the server itself, so the path "/alta" is served directly.
        String post = new CProxyURLConnection("127.0.0.1", servidor.puerto, 5000, "127.0.0.1", servidor.puerto,
                                              "/alta", ServidorPruebas.ALTA).sendReceive();
        assertTrue(post.startsWith("<?xml"));
        assertTrue(post.contains("<Telefono>600</Telefono>"));
        // This form sends the given text after GET; with no XML body the server answers
        // MSHTTP-ERROR.
        String get = new CProxyURLConnection("127.0.0.1", servidor.puerto, servidor.url("alta") + " HTTP/1.0\r\n",
                                             5000).sendReceive();
        assertTrue(get.startsWith("<?xml"));
        assertTrue(get.contains("MSHTTP-ERROR"));
    }

    /** El cuerpo se cuenta en bytes y la respuesta escapa y codifica bien el texto de la operacion */
    @Test
    public void textoConAcentosYSimbolos() throws Exception {
        // In UTF-8 "Peña" is 4 characters but 5 bytes, so a body length counted in characters
        // would cut the message short.
        String alta = ServidorPruebas.ALTA.replace("600", "Peña");
        assertTrue(new CHttpURLConnection(servidor.url("alta"), alta, 5000).send().contains("<Resultado>1</Resultado>"));
        assertTrue(new CHttpURLConnectionExt(servidor.url("alta"), alta, 5000).sendReceive().contains("<Resultado>1</Resultado>"));
        assertTrue(new CProxyURLConnection("127.0.0.1", servidor.puerto, 5000, "127.0.0.1", servidor.puerto,
                                           "/alta", alta).sendReceive().contains("<Resultado>1</Resultado>"));
        String sinHandler = new CHttpURLConnection(servidor.url("x"),
            "<MSG_WEB><Operacion>Cobro &amp; Pago</Operacion></MSG_WEB>", 5000).send();
        // The ampersand must come back escaped as &amp;, or the reply would not be well-formed
        // XML.
        assertTrue(sinHandler.contains("<Operacion>Cobro &amp; Pago</Operacion>"));
        assertEquals("Señal", new CMessageHandlerHTTP().getMensajeXML("MSG", "Señal", 0)
            .getElementsByTagName("Operacion").item(0).getTextContent());
    }

    /** La consulta de la URL llega al servidor, y el socket se cierra aunque no haya respuesta */
    @Test
    public void servidorQueNoContesta() throws Exception {
        // The socket listens with a backlog of 50 but nothing accepts during the call, so the
        // connection completes and the client waits until its 200 timeout.
        try (ServerSocket mudo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + mudo.getLocalPort() + "/alta?a=1";
            List<String> lineas = sinRespuesta(mudo, () -> new CHttpURLConnection(url, ServidorPruebas.ALTA, 200).send());
            // The request line carries the whole URL, query included, with HTTP/1.0.
            assertEquals("POST " + url + " HTTP/1.0", lineas.get(0));
            lineas = sinRespuesta(mudo, () -> new CProxyURLConnection("127.0.0.1", mudo.getLocalPort(), "/alta HTTP/1.0\r\n", 200).sendReceive());
            assertEquals("GET /alta HTTP/1.0", lineas.get(0));
        }
    }

    /** Sin puerto en la URL se usa el 80; se salta si el puerto esta ocupado */
    @Test
    public void urlSinPuerto() throws Exception {
        // Binding port 80 may need privileges or find it in use; assumeNoException then skips the
        // test instead of failing it.
        ServerSocket en80 = null;
        try {
            en80 = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            assumeNoException(e);
        }
        try (ServerSocket mudo = en80) {
            // Even with no port in the URL, the Host header is expected to name port 80
            // explicitly.
            assertTrue(sinRespuesta(mudo, () -> new CHttpURLConnection("http://127.0.0.1/alta", ServidorPruebas.ALTA, 200).send())
                .contains("Host: 127.0.0.1:80"));
            assertTrue(sinRespuesta(mudo, () -> new CHttpURLConnectionExt("http://127.0.0.1/alta", ServidorPruebas.ALTA, 200).sendReceive())
                .contains("Host: 127.0.0.1:80"));
        }
    }

    /** Lanza una peticion a un servidor que no contesta y devuelve las lineas que le llegan hasta que el cliente cierra */
    static List<String> sinRespuesta(ServerSocket servidor, Callable<String> envio) throws Exception {
        try {
            // fail() throws an AssertionError, which the catch below does not intercept, so a call
            // that returns normally fails the test.
            envio.call();
            fail();
        } catch (SocketTimeoutException e) {
        }
        // The connection queued during the call is accepted only now; reading until null needs the
        // client to have closed it, otherwise the 2000 read timeout throws and the test fails.
        try (Socket cliente = servidor.accept()) {
            cliente.setSoTimeout(2000);
            BufferedReader entrada = new BufferedReader(new InputStreamReader(cliente.getInputStream()));
            List<String> lineas = new ArrayList<>();
            for (String linea; (linea = entrada.readLine()) != null; )
                lineas.add(linea);
            return lineas;
        }
    }

    @Test
    public void servidorParado() throws Exception {
        ServidorPruebas otro = new ServidorPruebas();
        otro.servidor.stop();
        // With nothing listening, send returns null, while the Ext variant below throws.
        assertNull(new CHttpURLConnection(otro.url("alta"), ServidorPruebas.ALTA, 5000).send());
        try {
            new CHttpURLConnectionExt(otro.url("alta"), ServidorPruebas.ALTA, 5000).sendReceive();
            fail();
        } catch (CHttpURLConnectionException e) {
        }
    }
}
