package com.renrevex.util;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fichero de log comun a todas las clases.<br>
 * Cada llamada añade una linea con fecha y hora al fichero indicado en la propiedad
 * renrevex.log.fichero (por defecto renrevex.log).<br>
 * El nivel va de 0 (lo mas importante) a 3 (lo mas detallado); una linea se escribe cuando su
 * nivel no supera el de la propiedad renrevex.log.nivel (por defecto 1).<br>
 */
public class CFichLog {
    static final String FICHERO = System.getProperty("renrevex.log.fichero", "renrevex.log");
    static final int    NIVEL   = Integer.getInteger("renrevex.log.nivel", 1).intValue();

    public static void WriteInfoLog(String mensaje) {
        escribir(0, "INFO", mensaje, null);
    }

    public static void WriteInfoLog(int nivel, String mensaje) {
        escribir(nivel, "INFO", mensaje, null);
    }

    public static void WriteInfoLog(int nivel, String clase, String mensaje) {
        escribir(nivel, "INFO", "[" + clase + "] " + mensaje, null);
    }

    public static void WriteInfoLog(int nivel, String clase, String telefono, String mensaje) {
        escribir(nivel, "INFO", "[" + clase + "] [" + telefono + "] " + mensaje, null);
    }

    public static void WriteErrorLog(int nivel, String mensaje) {
        escribir(nivel, "ERROR", mensaje, null);
    }

    public static void WriteErrorLog(int nivel, String clase, String mensaje) {
        escribir(nivel, "ERROR", "[" + clase + "] " + mensaje, null);
    }

    /**
     * Escribe el texto y la traza de la excepcion; se escribe siempre (nivel 0).
     */
    public static void WriteException(Exception e, String mensaje) {
        escribir(0, "EXCEPTION", mensaje, e);
    }

    private static synchronized void escribir(int nivel, String tipo, String mensaje, Exception e) {
        if (nivel > NIVEL)
            return;
        try (PrintWriter salida = new PrintWriter(new FileWriter(FICHERO, true))) {
            salida.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
                           + " " + tipo + " " + nivel + " " + mensaje);
            if (e != null)
                e.printStackTrace(salida);
        } catch (Exception error) {
            System.err.println("CFichLog: " + error + " " + mensaje);
        }
    }
}
