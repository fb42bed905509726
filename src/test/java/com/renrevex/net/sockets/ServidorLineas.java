/*
 * A line-based test server. The constructor binds a free loopback port and starts the instance as
 * a daemon accept thread, and that thread gives each client its own reader thread feeding the
 * shared recibidas queue. Tests send to a client by its accept index with enviar, drain recibidas
 * with take, and call cerrar to close every socket; the exceptions this raises end the loops,
 * whose catches are empty. esperar is the polling helper shared by the tests.
 */
package com.renrevex.net.sockets;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * Servidor de lineas en un puerto libre de loopback para las pruebas de sockets; cada linea
 * recibida se guarda como "cliente:linea".
 */
public class ServidorLineas extends Thread {
    public final ServerSocket servidor;
    public final List<Socket> clientes = new CopyOnWriteArrayList<>();
    public final BlockingQueue<String> recibidas = new LinkedBlockingQueue<>();

    public ServidorLineas() throws Exception {
        // Port 0 picks a free port, which puerto reads back; a backlog of 50 leaves room for a
        // pool's connects arriving together.
        servidor = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Daemon, so that a test that never calls cerrar does not keep the JVM alive.
        setDaemon(true);
        start();
    }

    public int puerto() {
        return servidor.getLocalPort();
    }

    public void run() {
        try {
            while (true) {
                Socket cliente = servidor.accept();
                // Only this thread adds clients, so the size before the add is the new client's
                // index, starting at 0.
                int numero = clientes.size();
                clientes.add(cliente);
                new Thread(() -> {
                    try {
                        BufferedReader entrada = new BufferedReader(new InputStreamReader(cliente.getInputStream()));
                        String linea;
                        while ((linea = entrada.readLine()) != null)
                            recibidas.add(numero + ":" + linea);
                    } catch (Exception e) {
                    }
                }).start();
            }
        } catch (Exception e) {
        }
    }

    public void enviar(int cliente, String texto) throws Exception {
        // ISO-8859-1 maps each character below 256 to a single byte.
        clientes.get(cliente).getOutputStream().write(texto.getBytes("ISO-8859-1"));
        clientes.get(cliente).getOutputStream().flush();
    }

    public void cerrar() throws Exception {
        for (Socket cliente : clientes)
            cliente.close();
        servidor.close();
    }

    public static void esperar(BooleanSupplier condicion) throws Exception {
        // Polls up to 500 times, 10 ms apart, so about 5 s, and stops early once the condition
        // holds.
        for (int i = 0; i < 500 && !condicion.getAsBoolean(); i++)
            Thread.sleep(10);
        // A final check, so that a condition that turns true during the last sleep still passes.
        if (!condicion.getAsBoolean())
            fail("no se cumplio a tiempo");
    }
}
