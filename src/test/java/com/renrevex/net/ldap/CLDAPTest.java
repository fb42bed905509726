/*
 * Exercises CLDAP against an UnboundID in-memory directory that a class-level setup starts once on
 * a free loopback port and stops after all tests. Each test builds its own client through nuevo,
 * so the tests share only the server and its imported entries. The cases cover a bound search that
 * returns an attribute value, an anonymous search with no match that yields null, the sample main
 * against a second server on port 389, a wrong password that raises LDAPException, and a listener
 * with a full backlog so that the connect has to time out.
 */
package com.renrevex.net.ldap;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeNoException;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import netscape.ldap.LDAPException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CLDAP contra un servidor UnboundID en memoria con las entradas de stubs/ejemplo.ldif.
 */
public class CLDAPTest {
    /**
     * Shared by every test: arrancar sets it and parar shuts it down, so no test may stop it.
     */
    static InMemoryDirectoryServer servidor;

    @BeforeClass
    public static void arrancar() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=ejemplo,c=ES");
        // An extra bind DN and password accepted besides the LDIF entries; buscaElAtributo binds
        // with them, and claveErronea uses the same DN with a different password to cause the
        // failure.
        config.addAdditionalBindCredentials("cn=admin", "secreto");
        // Port 0 lets the system pick a free port, which nuevo reads back through getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        servidor = new InMemoryDirectoryServer(config);
        // The true flag clears the directory before the import, so the LDIF entries are the only
        // data.
        servidor.importFromLDIF(true, "stubs/ejemplo.ldif");
        servidor.startListening();
    }

    @AfterClass
    public static void parar() {
        servidor.shutDown(true);
    }

    CLDAP nuevo(String usuario, String clave) {
        // A null user and password give the anonymous client used by anonimoYSinCoincidencia.
        return new CLDAP("127.0.0.1", servidor.getListenPort(), "o=ejemplo,c=ES", usuario, clave);
    }

    @Test
    public void buscaElAtributo() throws Exception {
        CLDAP ldap = nuevo("cn=admin", "secreto");
        assertTrue(ldap.conectar());
        assertEquals("usuario", ldap.getValueAttribute("uid", "mail=usuario@correo.example"));
        assertTrue(ldap.desconectar());
    }

    @Test
    public void anonimoYSinCoincidencia() throws Exception {
        CLDAP ldap = nuevo(null, null);
        ldap.conectar();
        assertNull(ldap.getValueAttribute("uid", "mail=nadie@correo.example"));
        ldap.desconectar();
    }

    /** CLDAP.main busca en ldap.example:389 (stubs/hosts); se salta si el puerto esta ocupado */
    @Test
    public void ejemplo() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=ejemplo,c=ES");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 389, null));
        InMemoryDirectoryServer ejemplo = new InMemoryDirectoryServer(config);
        ejemplo.importFromLDIF(true, "stubs/ejemplo.ldif");
        try {
            ejemplo.startListening();
        } catch (Exception e) {
            // If port 389 cannot be bound, the test is reported as skipped rather than failed.
            assumeNoException(e);
        }
        PrintStream salida = System.out;
        ByteArrayOutputStream capturada = new ByteArrayOutputStream();
        // main prints its result to standard output, so the output is captured here and restored
        // in finally even if main throws.
        System.setOut(new PrintStream(capturada));
        try {
            CLDAP.main(new String[0]);
        } finally {
            System.setOut(salida);
            ejemplo.shutDown(true);
        }
        assertEquals("Valor del atributo:usuario", capturada.toString().trim());
    }

    @Test(expected = LDAPException.class)
    public void claveErronea() throws Exception {
        nuevo("cn=admin", "mala").conectar();
    }

    /** Con la cola de conexiones llena el connect no acaba: el timeout por defecto (2000 ms) lo corta */
    @Test(timeout = 15000)
    public void servidorQueNoAcepta() throws Exception {
        // With backlog 1 and no accept, the three 300 ms filler connects fill the pending queue,
        // and their failures are ignored because only filling the queue matters.
        try (ServerSocket lleno = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            for (int i = 0; i < 3; i++) {
                try {
                    new Socket().connect(lleno.getLocalSocketAddress(), 300);
                } catch (Exception e) {
                }
            }
            // Reaching fail means conectar returned normally; the AssertionError it throws is not
            // an LDAPException, so it escapes the catch and the test fails.
            new CLDAP("127.0.0.1", lleno.getLocalPort(), "o=ejemplo,c=ES", null, null).conectar();
            fail();
        } catch (LDAPException e) {
        }
    }
}
