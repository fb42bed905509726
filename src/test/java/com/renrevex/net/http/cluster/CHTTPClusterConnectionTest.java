/*
 * Tests CHTTPClusterConnection over two gateways, one on a refusing port and one live
 * CHTTPWebServer, with the cluster rebuilt before each test. It checks registration, failover to
 * the live gateway, fixed gateway selection, the extended response, the case where every gateway
 * is down, retry and timeout values set after construction, and a send that waits for no reply.
 */
package com.renrevex.net.http.cluster;

import static com.renrevex.net.sockets.ServidorLineas.esperar;
import static org.junit.Assert.*;

import com.renrevex.net.http.ServidorPruebas;
import com.renrevex.net.sockets.ServidorLineas;

import java.net.SocketTimeoutException;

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
        // A bound but non-listening port makes connections fail at once instead of waiting for a
        // timeout.
        muerta = "http://127.0.0.1:" + ServidorPruebas.puertoCerrado() + "/";
        // url("") gives the server address ending in "/".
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
        // One entry comes from the table and one from addToCluster, so the registry ends up
        // holding both.
        cluster.addToCluster("PASARELA0", muerta);
    }

    @Test
    public void registro() {
        assertEquals(2, cluster.getAllPasarelas().size());
        assertEquals(muerta, cluster.getAllPasarelas().get("PASARELA0"));
        assertEquals(viva, cluster.getAllPasarelas().get("PASARELA1"));
        // La tabla de getAllPasarelas se puede devolver tal cual
        cluster.setAllPasarelas(cluster.getAllPasarelas());
        assertEquals(2, cluster.getAllPasarelas().size());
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
        // Sin "/" final el servlet tambien se anade
        cluster.addToCluster("PASARELA1", viva.substring(0, viva.length() - 1));
        assertTrue(cluster.sendReceive(ServidorPruebas.ALTA, "POST", "1", "alta").contains("<Telefono>600</Telefono>"));
    }

    @Test
    public void respuestaExtendida() {
        CRespuestaPasarela respuesta = cluster.sendReceiveExt(ServidorPruebas.ALTA, null, "alta", 1);
        assertEquals(0, respuesta.getErrorCode());
        assertTrue(respuesta.getRespuesta().contains("<Telefono>600</Telefono>"));
        assertEquals(viva, respuesta.getPasarela());
        assertNull(respuesta.getTipoException());
        // A blank message, or an empty servlet below, gives error code -1.
        assertEquals(-1, cluster.sendReceiveExt(" ", null, "alta", 1).getErrorCode());
        assertEquals(-1, cluster.sendReceiveExt(ServidorPruebas.ALTA, null, "", 1).getErrorCode());
        assertNull(cluster.sendReceive(ServidorPruebas.ALTA, null, " ", 0));
    }

    @Test
    public void todasCaidas() {
        // With both names now on the dead address, no gateway can answer and the result is null.
        cluster.addToCluster("PASARELA1", muerta);
        assertNull(cluster.sendReceive(ServidorPruebas.ALTA, "POST", "alta", 1));
    }

    /** Dos pasarelas que aceptan y no responden; los valores puestos tras construir cuentan */
    @Test
    public void reintentosYTimeoutTrasConstruir() throws Exception {
        // This server accepts connections and never replies, so each attempt ends by the 100
        // timeout.
        ServidorLineas sinRespuesta = new ServidorLineas();
        String url = "http://127.0.0.1:" + sinRespuesta.puerto() + "/";
        cluster = new CHTTPClusterConnection(0, 0, 5000, "600");
        cluster.addToCluster("PASARELA0", url);
        cluster.addToCluster("PASARELA1", url);
        cluster.setMaxRetry(2);
        cluster.setTimoOutHTTP(100);
        CRespuestaPasarela respuesta = cluster.sendReceiveExt(ServidorPruebas.ALTA, null, "alta", 0);
        assertNull(respuesta.getRespuesta());
        assertTrue(respuesta.getTipoException() instanceof SocketTimeoutException);
        // esperar polls until six connections have arrived; the equality then checks that no extra
        // attempts were made, with both entries on one address and a retry count of 2.
        esperar(() -> sinRespuesta.clientes.size() >= 6);
        assertEquals(6, sinRespuesta.clientes.size());
        sinRespuesta.cerrar();
    }

    @Test
    public void envioSinRespuesta() throws Exception {
        ServidorLineas pasarela = new ServidorLineas();
        // An empty table leaves only the gateway added next.
        cluster.setAllPasarelas(new Hashtable());
        cluster.addToCluster("PASARELA0", "http://127.0.0.1:" + pasarela.puerto() + "/");
        cluster.setTimoOutHTTP(100);
        cluster.send(ServidorPruebas.ALTA, "alta");
        // send returns without a reply, so the test polls until both the request line and the body
        // reach the gateway.
        esperar(() -> pasarela.recibidas.contains("0:POST /alta HTTP/1.0"));
        esperar(() -> pasarela.recibidas.contains("0:" + ServidorPruebas.ALTA));
        pasarela.cerrar();
    }
}
