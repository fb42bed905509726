package com.renrevex.net.http;

import static org.junit.Assert.*;

import com.renrevex.net.http.exceptions.CHttpURLConnectionException;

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
        assertTrue(sinHandler.contains("<MSG_WEB><Operacion>Baja</Operacion><Resultado>0</Resultado></MSG_WEB>"));
        String noXML = new CHttpURLConnection(servidor.url("x"), "no es XML", 5000).send();
        assertTrue(noXML.contains("<MSG><Operacion>MSHTTP-ERROR</Operacion><Resultado>0</Resultado></MSG>"));
    }

    @Test
    public void recibeTodo() throws Exception {
        CHttpURLConnection conexion = new CHttpURLConnection(servidor.url("alta"), ServidorPruebas.ALTA, 5000, null);
        String todo = conexion.sendRecibeTodo();
        assertTrue(todo.startsWith("HTTP/1.1 200"));
        assertTrue(conexion.isHTTP_OK(todo));
        assertTrue(todo.contains("<Telefono>600</Telefono>"));
        todo = conexion.sendRecibeTodo("text/xml");
        assertTrue(conexion.isHTTP_OK(todo));
        assertTrue(todo.contains("<Telefono>600</Telefono>"));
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
        String post = new CProxyURLConnection("127.0.0.1", servidor.puerto, 5000, "127.0.0.1", servidor.puerto,
                                              "/alta", ServidorPruebas.ALTA).sendReceive();
        assertTrue(post.startsWith("<?xml"));
        assertTrue(post.contains("<Telefono>600</Telefono>"));
        String get = new CProxyURLConnection("127.0.0.1", servidor.puerto, servidor.url("alta") + " HTTP/1.0\r\n",
                                             5000).sendReceive();
        assertTrue(get.startsWith("<?xml"));
        assertTrue(get.contains("MSHTTP-ERROR"));
    }

    @Test
    public void servidorParado() throws Exception {
        ServidorPruebas otro = new ServidorPruebas();
        otro.servidor.stop();
        assertNull(new CHttpURLConnection(otro.url("alta"), ServidorPruebas.ALTA, 5000).send());
        try {
            new CHttpURLConnectionExt(otro.url("alta"), ServidorPruebas.ALTA, 5000).sendReceive();
            fail();
        } catch (CHttpURLConnectionException e) {
        }
    }
}
