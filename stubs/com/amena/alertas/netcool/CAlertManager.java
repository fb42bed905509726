/*
 * Stand-in for the alert manager of the Netcool alerting library (another maker's code, served by
 * no registry). It sends nothing to a monitoring server: each alert is written as a line on
 * standard error. The service id comes from the system property alertas.idServicio.
 */
package com.amena.alertas.netcool;

import java.util.Properties;

public class CAlertManager {

    public static String getIdService() {
        return System.getProperty("alertas.idServicio", "");
    }

    public static void sendClearAlert(String emisor, String idAlerta, Properties propiedades) {
        escribir("CLEAR", emisor, idAlerta, propiedades);
    }

    public static void sendMajorAlert(String emisor, String idAlerta, Properties propiedades) {
        escribir("MAJOR", emisor, idAlerta, propiedades);
    }

    private static void escribir(String tipo, String emisor, String idAlerta, Properties propiedades) {
        System.err.println("ALERTA " + tipo + " " + idAlerta + " " + emisor + " " + propiedades);
    }
}
