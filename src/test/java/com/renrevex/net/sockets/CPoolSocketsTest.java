/*
 * Drives the plain, SMS and XML socket pools against a ServidorLineas that starts before each test
 * and is closed after it, and records the listener callbacks in an Eventos. Each test opens
 * sockets and then polls with esperar until the pool's connected count and the server's client
 * list agree. It then checks what the server received, through the recibidas queue, and what the
 * pool reports, through events and counters. Server clients are numbered in the order they were
 * accepted, and servidor.enviar uses those numbers.
 */
package com.renrevex.net.sockets;

import static com.renrevex.net.sockets.ServidorLineas.esperar;
import static org.junit.Assert.*;

import com.renrevex.net.http.ServidorPruebas;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CPoolSocketsTest {
    /**
     * Created again for each test, so client numbering starts at 0 in each case.
     */
    ServidorLineas servidor;
    /**
     * JUnit creates a new instance for each test, so events never carry over from one test to the
     * next.
     */
    Eventos eventos = new Eventos();

    @Before
    public void arrancar() throws Exception {
        servidor = new ServidorLineas();
    }

    @After
    public void parar() throws Exception {
        servidor.cerrar();
    }

    /**
     * The listener is registered before openAll so that no connect event is missed; callers must
     * pass a pool of two sockets.
     */
    CPoolSockets abrirTodos(CPoolSockets pool) throws Exception {
        pool.addPoolSocketListener(eventos);
        pool.openAll();
        esperar(() -> pool.getNumSocketsConectados() == 2 && servidor.clientes.size() == 2);
        return pool;
    }

    /** Cada fin de conexion cuenta una vez, aunque llegue desde close() y desde run() */
    void desconectarUno(CPoolSockets pool) throws Exception {
        assertTrue(pool.disconnect(0));
        // The test waits for the count instead of reading it once, because the disconnect events
        // arrive asynchronously; afterwards the remaining socket must still carry a send.
        esperar(() -> eventos.cuantos("desconectado:0") == 2);
        assertEquals(1, pool.getNumSocketsConectados());
        assertTrue(pool.send("sigue"));
    }

    @Test
    public void envioYDesconexion() throws Exception {
        CPoolSockets pool = abrirTodos(new CPoolSockets("127.0.0.1", servidor.puerto(), 2));
        assertEquals(2, eventos.cuantos("conectado:0") + eventos.cuantos("conectado:1"));
        // Round robin: dos envios salen por sockets distintos
        assertTrue(pool.send("a"));
        assertTrue(pool.send("b"));
        Set<String> clientes = new HashSet<>();
        // Server lines look like "client:text", so the prefix before the colon shows which
        // connection got each message; two distinct prefixes show that the two sends went out on
        // different sockets.
        clientes.add(servidor.recibidas.take().split(":")[0]);
        clientes.add(servidor.recibidas.take().split(":")[0]);
        assertEquals(2, clientes.size());
        assertTrue(pool.send("c", 1));
        assertTrue(servidor.recibidas.take().endsWith(":c"));
        // Sale por el socket abierto con el numero 1
        assertEquals(2, pool.getMensajesEnviados(1));
        assertTrue(pool.sendAll("d"));
        assertTrue(servidor.recibidas.take().endsWith(":d"));
        assertTrue(servidor.recibidas.take().endsWith(":d"));
        // The total is 5: a, b and c, plus d once on each socket.
        assertEquals(5, pool.getMensajesEnviados(0) + pool.getMensajesEnviados(1));
        // The plain pool reports this newline-terminated line as the message text "respuesta".
        servidor.enviar(0, "respuesta\n");
        esperar(() -> eventos.eventos.contains("mensaje:respuesta"));

        desconectarUno(pool);
        // With no index, disconnect closes the rest; after that, send and sendAll return false
        // instead of throwing.
        assertTrue(pool.disconnect());
        esperar(() -> eventos.cuantos("desconectado:1") == 2);
        assertEquals(0, pool.getNumSocketsConectados());
        assertFalse(pool.send("nada"));
        assertFalse(pool.sendAll("nada"));
    }

    @Test
    public void formasDeAbrir() throws Exception {
        CPoolSockets pool = new CPoolSockets("127.0.0.1", servidor.puerto(), 3);
        pool.open(1);
        esperar(() -> pool.getNumSocketsConectados() == 1);
        pool.open();
        esperar(() -> pool.getNumSocketsConectados() == 2);
        pool.openComplete();
        esperar(() -> pool.getNumSocketsConectados() == 3);
        // connect adds a fourth socket beyond the configured size of 3, and getNumSockets counts
        // it.
        assertTrue(pool.connect("127.0.0.1", servidor.puerto()));
        esperar(() -> pool.getNumSocketsConectados() == 4 && servidor.clientes.size() == 4);
        assertEquals(4, pool.getNumSockets());
        // Tambien se cierra un socket abierto con un numero mas alto que el tamaño del pool
        pool.open(6);
        esperar(() -> pool.getNumSocketsConectados() == 5);
        assertTrue(pool.disconnect());
        esperar(() -> pool.getNumSocketsConectados() == 0);
    }

    @Test
    public void poolSMS() throws Exception {
        // The cast works because abrirTodos returns the same object it was given.
        CPoolSocketsSMS pool = (CPoolSocketsSMS) abrirTodos(new CPoolSocketsSMS("127.0.0.1", servidor.puerto(), 2));
        // An SMS frame is a MSG/MENSAJE document followed by [[]]; Eventos logs its CDATA text, so
        // the event reads mensaje:sms.
        servidor.enviar(1, "<MSG><MENSAJE><![CDATA[sms]]></MENSAJE></MSG>[[]]\n");
        esperar(() -> eventos.eventos.contains("mensaje:sms"));
        pool.openComplete();
        assertTrue(pool.connect("127.0.0.1", servidor.puerto()));
        // Only three are connected after openComplete and connect, so openComplete opened none on
        // the full pool of two.
        esperar(() -> pool.getNumSocketsConectados() == 3);
        pool.disconnect(2);
        esperar(() -> eventos.cuantos("desconectado:2") == 2);
        desconectarUno(pool);
        // open() tambien abre un socket SMS, en el primer hueco
        pool.open();
        // The server list reaches 4 because closed clients stay in it; the socket that open()
        // creates is the fourth one accepted, hence enviar(3, ...).
        esperar(() -> pool.getNumSocketsConectados() == 2 && servidor.clientes.size() == 4);
        servidor.enviar(3, "<MSG><MENSAJE><![CDATA[abierto]]></MENSAJE></MSG>[[]]\n");
        esperar(() -> eventos.eventos.contains("mensaje:abierto"));
        pool.disconnect();
    }

    @Test
    public void poolXML() throws Exception {
        // No open call is made, yet one socket connects, so this constructor connects by itself.
        CPoolSocketsXML pool = new CPoolSocketsXML("127.0.0.1", servidor.puerto(), 1);
        pool.addPoolSocketListener(eventos);
        esperar(() -> pool.getNumSocketsConectados() == 1);
        assertTrue(pool.send("<a/>"));
        assertEquals("0:<a/>", servidor.recibidas.take());
        // Las tramas llegan parseadas al listener del pool; la que no se parsea se salta
        StringBuilder tramas = new StringBuilder();
        for (String xml : new String[] {"<a>uno</a>", "<a>roto", "<a>dos</a>"})
            tramas.append("[[").append(String.format("%06d", xml.length())).append("]]").append(xml).append("\r\n");
        servidor.enviar(0, tramas.toString());
        esperar(() -> eventos.eventos.contains("mensaje:dos"));
        // The count is two, not three, and reading still reaches the third frame after the bad
        // one.
        assertEquals(2, pool.getMensajesRecibidos(0));
        assertTrue(eventos.eventos.contains("mensaje:uno"));
        // El servidor cierra: la conexion sale del pool
        servidor.clientes.get(0).close();
        // Only one desconectado:0 is expected here, while a local disconnect produced two.
        esperar(() -> pool.getNumSocketsConectados() == 0 && eventos.cuantos("desconectado:0") == 1);
        // Un connect fallido se avisa como onSocketDisconnect
        pool.connect("127.0.0.1", ServidorPruebas.puertoCerrado());
        // The failed attempt is numbered 1 and never counts as connected.
        esperar(() -> eventos.eventos.contains("fallido:1"));
        assertEquals(0, pool.getNumSocketsConectados());
    }
}
