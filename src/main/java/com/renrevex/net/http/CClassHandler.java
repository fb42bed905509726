package com.renrevex.net.http;

import java.util.Hashtable;

/**
 * Clase que almacenará las clases que procesarán las distintas peticiones
 * contra el servidor HTTP.<br>
 * Cada tipo de operación se asocia al nombre de la clase que la procesa.<br>
 *
 */
public class CClassHandler implements IClassHandler{
    Hashtable handlers;                 //Tabla de handlers para procesar los request HTTP por tipo de operación
    Hashtable webHandlers;              //Tabla de handlers para procesar los request HTTP por tipo de operación para peticiones Web
    Hashtable wapHandlers;              //Tabla de handlers para procesar los request HTTP por tipo de operación para peticiones Wap
    Hashtable adminHandlers;            //Tabla de handlers para procesar los request HTTP por tipo de operación para peticiones del Administrador

    /**
     * Método para añadir el handler para procesar un request de tipo strOperation.<br>
     *
     * @param strOperation Tipo de operación que se añade.<br>
     * @param strHandler Nombre de la clase que se utiliza procesar esta operación.<br>
     */
    public void addHandler(String strOperation,String strHandler){
        // Hashtable rejects null keys and values with a NullPointerException, so both arguments
        // must be non-null. Registering the same operation again replaces the earlier class name.
        handlers.put(strOperation,strHandler);
    }

    /**
     * Método para añadir el handler para procesar un request de tipo strOperation
     * procedente de una peticion por WEB.<br>
     *
     * @param strOperation Tipo de operación que se añade.<br>
     * @param strHandler Nombre de la clase que se utiliza procesar esta operación.<br>
     */
    public void addWebHandler(String strOperation,String strHandler){
        // The general table gets the entry too, so getHandler finds the operation without knowing
        // its channel. If one operation is registered on two channels, the general table keeps
        // whichever was added last.
        webHandlers.put(strOperation,strHandler);
        handlers.put(strOperation,strHandler);
    }

    /**
     * Método para añadir el handler para procesar un request de tipo strOperation
     * procedente del Administrador.<br>
     *
     * @param strOperation Tipo de operación que se añade.<br>
     * @param strHandler Nombre de la clase que se utiliza procesar esta operación.<br>
     */
    public void addAdminHandler(String strOperation,String strHandler){
        adminHandlers.put(strOperation,strHandler);
        handlers.put(strOperation,strHandler);
    }

    /**
     * Método para añadir el handler para procesar un request de tipo strOperation
     * procedente de una peticion por WAP.<br>
     *
     * @param strOperation Tipo de operación que se añade.<br>
     * @param strHandler Nombre de la clase que se utiliza procesar esta operación.<br>
     */
    public void addWapHandler(String strOperation,String strHandler){
        wapHandlers.put(strOperation,strHandler);
        handlers.put(strOperation,strHandler);
    }

    /**
     * Método para obtener la clase que utilizará el handler para procesar un request de tipo strOperation.<br>
     *
     * @param strOperation La operación de la que se desea obtener el handler.<br>
     * @return El nombre de la clase que procesará el request, o null si no hay ninguno.<br>
     */
    public String getHandler(String strOperation){
        String result;
        // Looks only in the general table, which holds every operation added through any add
        // method. Returns null for an unknown operation.
        result = (String)handlers.get(strOperation);
        return result;
    }

    /**
     * Método para obtener la clase que utilizará el handler para procesar un request de tipo strOperation
     * que proviene drl Web.<br>
     *
     * @param strOperation La operación de la que se desea obtener el handler.<br>
     * @return El nombre de la clase que procesará el request, o null si no hay ninguno.<br>
     */
    public String getWebHandler(String strOperation){
        String result;
        // Only finds operations added with addWebHandler. Operations added with addHandler alone
        // are not found here.
        result = (String)webHandlers.get(strOperation);
        return result;
    }

    /**
     * Método para obtener la clase que utilizará el handler para procesar un request de tipo strOperation
     * que proviene de la apolicación de administración.<br>
     *
     * @param strOperation La operación de la que se desea obtener el handler.<br>
     * @return El nombre de la clase que procesará el request, o null si no hay ninguno.<br>
     */
    public String getAdminHandler(String strOperation){
        String result;
        result = (String)adminHandlers.get(strOperation);
        return result;
    }

    /**
     * Método para obtener la clase que utilizará el handler para procesar un request de tipo strOperation
     * que proviene de una petición por WAP.<br>
     *
     * @param strOperation La operación de la que se desea obtener el handler.<br>
     * @return El nombre de la clase que procesará el request, o null si no hay ninguno.<br>
     */
    public String getWapHandler(String strOperation){
        String result;
        result = (String)wapHandlers.get(strOperation);
        return result;
    }

    /**
     * Constructor por defecto
     */
    public CClassHandler() {
        initFields();
    }

    private final void initFields() {
        // All four tables are created here, so the add and get methods never see a null table.
        handlers = new Hashtable();
        webHandlers = new Hashtable();
        wapHandlers = new Hashtable();
        adminHandlers = new Hashtable();
    }
}
