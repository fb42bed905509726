/*
 * Runs the sample pool program against a gateway imitated by a ServerSocket on port 50000. The
 * test accepts the sample's connection, reads what it sends up to the operation 51 line, and
 * answers with one SMS frame. It then checks the program's standard output for its connect, create
 * and received-total messages. Standard output and the parser factory property are swapped for the
 * run and restored in finally.
 */
package com.renrevex.net.sockets.Ejemplos;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeNoException;

import com.renrevex.net.sockets.ServidorLineas;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * El programa de ejemplo contra una pasarela en pegaso:50000 (stubs/hosts lleva pegaso a esta
 * maquina); se salta si el puerto esta ocupado.
 */
public class CPruebaPoolSocketsTest {

    @Test
    public void cuentaLosMensajesDeLaPasarela() throws Exception {
        ServerSocket pasarela = null;
        try {
            // If the port is taken, the test is skipped instead of failed.
            pasarela = new ServerSocket(50000, 1, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            assumeNoException(e);
        }
        PrintStream salida = System.out;
        ByteArrayOutputStream capturada = new ByteArrayOutputStream();
        // Autoflush makes each printed line visible to the polling below as soon as it is written.
        System.setOut(new PrintStream(capturada, true));
        // Selects the com.sun.xml.tree factory for the sample's XML parsing; it is cleared
        // afterwards so later tests get the default.
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.xml.tree.XmlDocumentBuilderFactory");
        try (ServerSocket servidor = pasarela) {
            CPruebaPoolSockets.main(new String[0]);
            // accept comes after main, so main has to return while its pool keeps running.
            Socket cliente = servidor.accept();
            ServidorLineas.esperar(() -> capturada.toString().contains("La conexion del socket 0 se ha realizado correctamente"));
            // El ejemplo envia sus mensajes de la operacion 51
            cliente.setSoTimeout(5000);
            BufferedReader enviados = new BufferedReader(new InputStreamReader(cliente.getInputStream()));
            String linea;
            // Lines before the one with the operation 51 tag are skipped; the 5 s read timeout
            // turns a silent sample into a failure instead of a hang.
            while (!(linea = enviados.readLine()).contains("<OPERACION>51</OPERACION>"))
                ;
            cliente.getOutputStream().write("<MSG><MENSAJE><![CDATA[hola]]></MENSAJE></MSG>[[]]\n".getBytes());
            ServidorLineas.esperar(() -> capturada.toString().contains("Mensajes Recibidos Total  :1"));
            assertTrue(capturada.toString().contains("El socket 0 se ha creado correctamente"));
            cliente.close();
        } finally {
            System.setOut(salida);
            System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
        }
    }
}
