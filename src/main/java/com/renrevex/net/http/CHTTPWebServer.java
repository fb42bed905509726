package com.renrevex.net.http;

import com.renrevex.util.CFichLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Clase para iniciar el HTTPServer que estará esperando peticiones.<br>
 * Es necesario añadir un listener que sera el que procese las peticiones que se
 * reciban mediante un mensaje crudo (request).<br>
 * Para realizar el parseo de este mensaje se utliza un Handler que es el que
 * debe de realizar el HTTP parser.<br>
 *
 */
public class CHTTPWebServer {
    String               _config;
    
    //Variables propias de la clase
    CClassHandler        _classHandler;       //Clase con los HTTP Parsers para esa conexion.
    IHTTPListener      _handler;            //Handler para gestionar peticiones HTTP
    CHTTPServer          server;              //Instancia del servidor de peticiones

    /**
     * Método para añadir la clase con los handlers HTTP.<br>
     * Cada uno de los handlers se encargará de parsear una peticion.<br>
     *
     * @param handler Clase que encapsula los handlers HTTP.<br>
     * @see CClassHandler
     */
    public void         addHandlers(CClassHandler handler){
        _classHandler = handler;
    }

    /**
     * Método para añadir un manager que procese las peticiones HTTP.<br>
     *
     * @param handler Se añade un objeto que implemente IHTTPListener para que
     * se encargue de procesar las peticiones que llegan hasta el servidor.<br>
     */
    public void         addListener(IHTTPListener handler){
        _handler = handler;
    }

    /**
     * Método para inicar la ejecución del HTTPServer.<br>
     *
     */
    public void         start() throws Exception{
        // The listener, the handler table and the configuration path are handed to the server
        // before it starts. If addListener or addHandlers was never called, null is passed on.
        try{
          server=new CHTTPServer();
          server.addListener(_handler);
          server.addHandler(_classHandler);
          server.setConfig(_config);
          server.start();
        }catch(Exception e){
            // The stack trace goes to both the log file and standard output. The exception is
            // still rethrown so the caller learns the server did not start.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            CFichLog.WriteInfoLog(0,"CHTTPWebServer","Exception:"+ sw.toString());
            System.out.println("Exception:"+ sw.toString());        	
        	throw e;
        }
    }

    
    
    /**
     * Método para detener la ejecución del HTTPServer.<br>
     *
     */
    public void         stop() throws Exception{
        try{
          // If start was never called, server is null. The resulting NullPointerException is
          // logged and rethrown like any other exception.
          server.stop();
        }catch(Exception e){
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            CFichLog.WriteInfoLog(0,"CHTTPWebServer","Exception:"+ sw.toString());
            System.out.println("Exception:"+ sw.toString());        	        	
        	throw e;       	
        }
    }
    
    
    /**
     * 
     * @param config ruta de config
     */
    
    public CHTTPWebServer(String config) {
        initFields();
        // initFields clears every field first, so only the configuration path is set after
        // construction.
        _config=  config;
    }

    private final void initFields() {
        _config               = null;
        _classHandler        = null;
        _handler               = null;
        server               = null;
    }
}
