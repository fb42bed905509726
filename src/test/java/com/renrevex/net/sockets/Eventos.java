/*
 * A test listener for both the pool and the single-connection interfaces. It records each callback
 * as a string in a shared list, which test threads check through cuantos or contains while socket
 * threads append to it.
 */
package com.renrevex.net.sockets;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;

/**
 * Listener de pruebas que anota cada evento como "tipo:socket" ("mensaje:texto" en los mensajes;
 * el texto del documento SMS o XML cuando lo hay).
 */
public class Eventos implements IPoolSocketsListener, ISocketConnectionListener {
    /**
     * Copy-on-write, so socket threads can append while a test thread iterates without a
     * ConcurrentModificationException.
     */
    public final List<String> eventos = new CopyOnWriteArrayList<>();

    public int cuantos(String evento) {
        int n = 0;
        for (String e : eventos)
            if (e.equals(evento))
                n++;
        return n;
    }

    public boolean onMessage(CSocketEvent event) {
        // The SMS document takes precedence over the XML one; with neither, the raw message is
        // logged, and for a CDATA of hola the root's text content gives hola.
        Document documento = event.getMessageSMS() != null ? event.getMessageSMS() : event.getMessageXML();
        eventos.add("mensaje:" + (documento != null ? documento.getDocumentElement().getTextContent() : event.getMessage()));
        return true;
    }

    public boolean onConnect(CSocketEvent event) {
        return eventos.add("conectado:" + event.getSocketNum());
    }

    public boolean onDisconnect(CSocketEvent event) {
        return eventos.add("desconectado:" + event.getSocketNum());
    }

    public boolean onSend(CSocketEvent event) {
        // Logs the isSend flag rather than a socket number, for example enviado:true.
        return eventos.add("enviado:" + event.isSend());
    }

    public boolean onSocketConnect(CSocketEvent event) {
        return eventos.add("creado:" + event.getSocketNum());
    }

    public boolean onSocketDisconnect(CSocketEvent event) {
        return eventos.add("fallido:" + event.getSocketNum());
    }

    public void addPoolSocket(CPoolSocketsSMS calledConnection) {
    }
}
