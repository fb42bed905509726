/*
 * Starts a CHTTPWebServer for the tests on a loopback port found free, with only the Alta
 * operation mapped to ComandoAlta, and supplies port helpers.
 */
package com.renrevex.net.http;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Arranca un CHTTPWebServer de pruebas en un puerto libre de loopback, con CMessageHandlerHTTP y
 * la operacion Alta servida por ComandoAlta.
 */
public class ServidorPruebas {
    public static final String ALTA = "<MSG_WEB><Operacion>Alta</Operacion><Telefono>600</Telefono></MSG_WEB>";

    public CHTTPWebServer servidor;
    public int puerto;

    public ServidorPruebas() throws Exception {
        puerto = puertoLibre();
        // System properties are global, so each new instance overwrites the host and port left by
        // the previous one.
        System.setProperty("renrevex.http.host", "127.0.0.1");
        System.setProperty("renrevex.http.puerto", String.valueOf(puerto));
        CClassHandler handlers = new CClassHandler();
        handlers.addHandler("Alta", ComandoAlta.class.getName());
        servidor = new CHTTPWebServer("src/main/resources/jetty.xml");
        servidor.addHandlers(handlers);
        servidor.addListener(new CMessageHandlerHTTP());
        servidor.start();
    }

    public String url(String servlet) {
        return "http://127.0.0.1:" + puerto + "/" + servlet;
    }

    static Socket reservado;

    /** Puerto reservado sin escuchar: toda conexion a el se rechaza */
    public static synchronized int puertoCerrado() throws Exception {
        // Bound but neither listening nor connected, the socket keeps the port taken while
        // refusing connections; it is created once and reused by every later call.
        if (reservado == null) {
            reservado = new Socket();
            reservado.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }
        return reservado.getLocalPort();
    }

    public static int puertoLibre() throws Exception {
        // The port is released when this socket closes, so another process could take it before
        // the server binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
