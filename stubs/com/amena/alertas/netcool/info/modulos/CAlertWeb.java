/*
 * Stand-in for the web module's alert ids of the Netcool alerting library (another maker's code,
 * served by no registry): only the ids that the gateway cluster raises.
 */
package com.amena.alertas.netcool.info.modulos;

public class CAlertWeb {
    /** Pasarela alcanzada */
    public static final String ALERT_WEB_010_1 = "ALERT_WEB_010_1";
    /** Pasarela caida */
    public static final String ALERT_WEB_010_2 = "ALERT_WEB_010_2";
}
