package com.renrevex.net.sockets;

import static com.renrevex.net.sockets.ServidorLineas.esperar;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

public class CSocketConnectionTest {
    ServidorLineas servidor;
    Eventos eventos = new Eventos();

    @Before
    public void arrancar() throws Exception {
        servidor = new ServidorLineas();
    }

    @After
    public void parar() throws Exception {
        servidor.cerrar();
    }

    CSocketConnection abrir(CSocketConnection conexion) throws Exception {
        conexion.addSocketConnectionListener(eventos);
        conexion.open();
        esperar(() -> eventos.cuantos("conectado:0") == 1 && servidor.clientes.size() == 1);
        return conexion;
    }

    @Test
    public void lineas() throws Exception {
        CSocketConnection conexion = abrir(new CSocketConnection("127.0.0.1", servidor.puerto(), 0));
        assertTrue(eventos.eventos.contains("creado:0"));
        assertTrue(conexion.send("hola"));
        assertEquals("0:hola", servidor.recibidas.take());
        servidor.enviar(0, "uno\n");
        esperar(() -> eventos.eventos.contains("mensaje:uno"));
        assertEquals(1, conexion.getMensajesEnviados());
        assertEquals(1, conexion.getMensajesRecibidos());
        conexion.close();
        assertTrue(eventos.eventos.contains("desconectado:0"));
    }

    @Test
    public void mensajesSMS() throws Exception {
        CSocketConnection conexion = abrir(new CSocketConnectionSMS("127.0.0.1", servidor.puerto(), 0));
        servidor.enviar(0, "<MSG><MENSAJE><![CDATA[hola]]></MENSAJE></MSG>[[]]\n");
        servidor.enviar(0, "<MSG><MENSAJE>\n<![CDATA[en dos lineas]]></MENSAJE></MSG>[[]]\n");
        // El caracter que rompe el parseo se descarta y se recupera el resto
        servidor.enviar(0, "<MSG><MENSAJE><![CDATA[ro\u0001to]]></MENSAJE></MSG>[[]]\n");
        esperar(() -> conexion.getMensajesRecibidos() == 3);
        assertTrue(eventos.eventos.containsAll(java.util.Arrays.asList(
            "mensaje:hola", "mensaje:en dos lineas", "mensaje:roto")));
        conexion.close();
    }

    @Test
    public void tramasXML() throws Exception {
        String xml = "<a>xy</a>";
        String trama = "[[" + String.format("%06d", xml.length()) + "AB" + xml + "\r\n";
        CSocketConnectionXML conexion = new CSocketConnectionXML("127.0.0.1", servidor.puerto(), 0);
        Document leida = conexion.leerRespuesta(new ByteArrayInputStream(trama.getBytes()));
        assertEquals("xy", leida.getDocumentElement().getTextContent());
        // Sin "[[" al principio, skip busca la siguiente trama
        leida = conexion.leerRespuesta(new ByteArrayInputStream(("basura-10b" + trama).getBytes()));
        assertEquals("xy", leida.getDocumentElement().getTextContent());
        // La longitud tras la resincronizacion puede llegar en trozos
        leida = conexion.leerRespuesta(new ByteArrayInputStream(("basura-10b" + trama).getBytes()) {
            public int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }
        });
        assertEquals("xy", leida.getDocumentElement().getTextContent());
    }
}
