/*
 * Runs CUrlConnectionTO against one ServidorPruebas shared by the class. A POST of ALTA to alta
 * must return XML, a GET to the same path must return an error body, and a server that never
 * accepts must end in InterruptedException.
 */
package com.renrevex.net.url;

import static org.junit.Assert.*;

import com.renrevex.net.http.ServidorPruebas;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CUrlConnectionTO contra el servidor XML de pruebas.
 */
public class CUrlConnectionTOTest {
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
    public void postYGet() throws Exception {
        CUrlConnectionTO conexion = new CUrlConnectionTO("127.0.0.1", servidor.puerto, "alta", 5);
        String post = conexion.getString(ServidorPruebas.ALTA, "POST");
        assertTrue(post.startsWith("<?xml"));
        assertTrue(post.contains("<Telefono>600</Telefono>"));
        // Por GET los parametros van en la url y el cuerpo queda vacio
        InputStream get = new CUrlConnectionTO(servidor.url("alta"), 5).getInputStream("a=1", "GET");
        // The body is decoded as ISO-8859-1 before the error marker is searched for.
        assertTrue(new String(get.readAllBytes(), "ISO-8859-1").contains("MSHTTP-ERROR"));
    }

    @Test(expected = InterruptedException.class)
    public void servidorLento() throws Exception {
        // With backlog 1 and no accept, no response ever arrives.
        try (ServerSocket mudo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new CUrlConnectionTO("127.0.0.1", mudo.getLocalPort(), null, 1).getString(null, null);
        }
    }
}
