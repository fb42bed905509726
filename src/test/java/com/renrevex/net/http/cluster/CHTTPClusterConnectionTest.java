package com.renrevex.net.http.cluster;

import static org.junit.Assert.*;

import com.renrevex.net.http.ServidorPruebas;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cluster de dos pasarelas: PASARELA0 en un puerto cerrado y PASARELA1 un CHTTPWebServer vivo.
 */
public class CHTTPClusterConnectionTest {
    static ServidorPruebas servidor;
    static String muerta;
    static String viva;
    CHTTPClusterConnection cluster;

    @BeforeClass
    public static void arrancar() throws Exception {
        servidor = new ServidorPruebas();
        muerta = "http://127.0.0.1:" + ServidorPruebas.puertoCerrado() + "/";
        viva = servidor.url("");
    }

    @AfterClass
    public static void parar() throws Exception {
        servidor.servidor.stop();
    }

    @Before
    public void registrar() {
        cluster = new CHTTPClusterConnection(0, 1, 5000, "600");
        Hashtable pasarelas = new Hashtable();
        pasarelas.put("PASARELA1", viva);
        cluster.setAllPasarelas(pasarelas);
        cluster.addToCluster("PASARELA0", muerta);
    }

    @Test
    public void registro() {
        assertEquals(2, cluster.getAllPasarelas().size());
        assertEquals(muerta, cluster.getAllPasarelas().get("PASARELA0"));
        assertEquals(viva, cluster.getAllPasarelas().get("PASARELA1"));
    }

    @Test
    public void conmutaALaPasarelaViva() {
        // Dos vueltas del round robin: una de ellas empieza por la pasarela caida
        for (int i = 0; i < 2; i++)
            assertTrue(cluster.sendReceive(ServidorPruebas.ALTA, "POST", "alta", 1).contains("<Telefono>600</Telefono>"));
        assertTrue(cluster.sendReceive(ServidorPruebas.ALTA, "POST", "alta", 0).contains("<Telefono>600</Telefono>"));
    }

    @Test
    public void pasarelaFija() {
        assertTrue(cluster.sendReceive(ServidorPruebas.ALTA, "POST", "1", "alta").contains("<Telefono>600</Telefono>"));
    }

    @Test
    public void respuestaExtendida() {
        CRespuestaPasarela respuesta = cluster.sendReceiveExt(ServidorPruebas.ALTA, null, "alta", 1);
        assertEquals(0, respuesta.getErrorCode());
        assertTrue(respuesta.getRespuesta().contains("<Telefono>600</Telefono>"));
        assertEquals(viva, respuesta.getPasarela());
        assertEquals(-1, cluster.sendReceiveExt(" ", null, "alta", 1).getErrorCode());
        assertEquals(-1, cluster.sendReceiveExt(ServidorPruebas.ALTA, null, "", 1).getErrorCode());
        assertNull(cluster.sendReceive(ServidorPruebas.ALTA, null, " ", 0));
    }

    @Test
    public void todasCaidas() {
        cluster.addToCluster("PASARELA1", muerta);
        assertNull(cluster.sendReceive(ServidorPruebas.ALTA, "POST", "alta", 1));
    }
}
