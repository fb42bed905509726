package com.renrevex.net.http;

import com.renrevex.net.http.exceptions.CHttpURLConnectionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * Sends one HTTP/1.0 request over a plain socket to the URL given in the constructor and returns
 * the response as text. Each send opens its own socket.
 */
public class CHttpURLConnection {
    private String  _xmlPeticion;
    private URL     url;
    private int     _iTimeout;
    private String  _method;
    
    /**
     * Método para realizar la llamada (via PUSH) a la URL indicada en el constructor.<br>
     * Solo se devuelve la parte de la respuesta a partir de la cabecera XML.<br>
     *
     * @return Cadena con el mensaje XML que se recibe como respuesta de la PUSH,
     * o null si no se ha podido abrir la conexión.
     * @throws Exception
     */
    public String   send() throws Exception{
        Socket  socket  = null;
        String  result  = null;

        //Se realiza la conexion
        socket=openConnection();

        //Se escribe el mensaje que se querer transmitir
        if (socket!=null) {
            try {
                makeHttpRequest(socket);

                //Se lee la respuesta y se cierra el socket
                result=readHttpResponse(socket);
                socket.close();
            }catch (Exception e){
                // Errors raised after the socket is open close it, are printed and rethrown. This
                // includes a SocketTimeoutException when no data arrives within _iTimeout.
                socket.close();
                System.err.println(e.toString());
                throw e;
            }
        }

        // Stays null when the connection could not be opened. In that case nothing was sent, and
        // the error was only printed to standard error.
        return result;
    }

    
    /**
     * Método para realizar la llamada (via PUSH) a la URL indicada en el constructor.<br>
     * Esta versión devuelve todo el contenido de la página.<br>
     *
     * @return Cadena con la respuesta completa que se recibe de la PUSH,
     * o null si no se ha podido abrir la conexión.
     * @throws Exception
     */
    public String   sendRecibeTodo() throws Exception{
        Socket  socket  = null;
        String  result  = null;

        //Se realiza la conexion
        socket=openConnection();

        //Se escribe el mensaje que se querer transmitir
        if (socket!=null){
            try{
                makeHttpRequest(socket);

                //Se lee la respuesta y se cierra el socket
                result=readHttpResponseTodo(socket);
                socket.close();
            }catch(Exception e){
                socket.close();
                System.err.println(e.toString());
                throw(e);
            }
            
        }

        return result;
    }
    
    /**
     * Método para realizar la llamada (via PUSH) a la URL indicada en el constructor.<br>
     * Esta versión devuelve todo el contenido de la página.<br>
     *
     * @param strContentType Valor de la cabecera Content-Type de la petición
     * @return Cadena con la respuesta completa que se recibe de la PUSH,
     * o null si no se ha podido abrir la conexión.
     * @throws Exception
     */
    public String   sendRecibeTodo(String strContentType) throws Exception{
        Socket  socket  = null;
        String  result  = null;

        //Se realiza la conexion
        socket=openConnection();

        //Se escribe el mensaje que se querer transmitir
        if (socket!=null){
            try{
                makeHttpRequest(socket,strContentType);

                //Se lee la respuesta y se cierra el socket
                result=readHttpResponseTodo(socket);
                socket.close();
            }catch(Exception e){
                // Unlike the other send methods, this one rethrows without printing.
                socket.close();
                throw(e);
            }

        }

        return result;
    }    
    

    private final void     makeHttpRequest(Socket socket) throws Exception{
            PrintWriter salida = null;
            // Autoflush pushes each println to the socket, so the whole request has been sent
            // before the response is read.
            salida = new PrintWriter (socket.getOutputStream(), true);

            salida.println (_method+" http://" + url.getHost()+':'+getPuerto() + url.getFile() + " HTTP/1.0");
            salida.println ("Host: " + url.getHost()+':'+getPuerto());
            // Bytes en el juego de caracteres del PrintWriter, no caracteres
            salida.println ("Content-length: " + _xmlPeticion.getBytes().length);
            salida.println("Content-Type: application/x-www-form-urlencoded");
            salida.println();
            salida.println(_xmlPeticion);
    }

    private final void     makeHttpRequest(Socket socket, String strContentType) throws Exception{
            PrintWriter salida = null;
            salida = new PrintWriter (socket.getOutputStream(), true);

            salida.println (_method+' '+ url.getFile() + " HTTP/1.0");
            salida.println ("Host: " + url.getHost()+':'+getPuerto());
            // Bytes en el juego de caracteres del PrintWriter, no caracteres
            salida.println ("Content-length: " + _xmlPeticion.getBytes().length);
            salida.println ("Content-Type: " + strContentType);
            salida.println();
            salida.println(_xmlPeticion);
    }

    /**
     * Finds the first line starting with "HTTP" and returns true only if that line contains "200"
     * anywhere. Example: "HTTP/1.0 200 OK" gives true and "HTTP/1.0 404 Not Found" gives false.
     * Later lines are not checked.
     */
    public boolean         isHTTP_OK(String strRespuesta){
        boolean     boResultado=false;
        String      strCadena;
        StringTokenizer st;
        
        st=new StringTokenizer(strRespuesta,"\n");

        while(st.hasMoreElements()){
            strCadena=(String)st.nextElement();
            if (strCadena.startsWith("HTTP")){
                if (strCadena.indexOf("200")!=-1) boResultado=true;
                break;
            }
        }
        return boResultado;
    }

    private final String   readHttpResponse(Socket socket) throws Exception{
        BufferedReader entrada       = null;
        String         linea         = null;
        StringBuffer   strResultado  = new StringBuffer();

            entrada = new BufferedReader (new InputStreamReader(socket.getInputStream()));

            linea=null;
            
            try{
                //Se descarta todo lo anterior a la cabecera XML
                while( (linea = entrada.readLine()) != null){
                    // Status line, headers and anything else before the first line starting with
                    // "<?xml" are discarded. If no such line arrives, the result is an empty
                    // string.
                    if (linea.startsWith("<?xml")){
                        strResultado.append(linea);
                        strResultado.append('\n');
                        break;
                    }
                }

                // Everything after the XML declaration is kept until the stream ends, with each
                // line ending in '\n'.
                while ( (linea = entrada.readLine()) != null){
                      strResultado.append(linea);                              
                      strResultado.append('\n');                              
                }
            }catch(Exception e){            	
                e.printStackTrace();
                throw (e);
            }

            entrada.close();

        return strResultado.toString();
    }

    private final String   readHttpResponseTodo(Socket socket) throws Exception{
        BufferedReader entrada      = null;
        String         linea        = null;
        StringBuffer   strResultado = new StringBuffer();


            entrada = new BufferedReader (new InputStreamReader(socket.getInputStream()));

            linea=null;
            try{
                // Reads until the server closes the connection, which happens after the reply to
                // an HTTP/1.0 request without keep-alive. Headers and body are returned together.
                while( (linea = entrada.readLine()) != null){
                    strResultado.append(linea);
                    strResultado.append('\n');
                }
            }catch(Exception e){
                e.printStackTrace();
                throw(e);
            }

            entrada.close();

        return strResultado.toString();
    }
    
    private final Socket   openConnection(){
        Socket socket = null;

        try{
            socket = new Socket(url.getHost(),getPuerto());
            // The timeout is in milliseconds and applies to each blocking read. A value of 0 waits
            // without limit.
            socket.setSoTimeout(_iTimeout);
        }catch (UnknownHostException e){
            // Connection failures are only printed, and null is returned. The send methods treat
            // null as nothing sent.
            System.err.println(e.toString());
        }catch (NoRouteToHostException e){
            System.err.println(e.toString());
        }catch (IOException e){
            System.err.println(e.toString());
        }

        return socket;
    }

    /**
     * Puerto de la URL, o el de su protocolo (80 en http) si no lo lleva.
     */
    private final int getPuerto() {
        return (url.getPort() != -1) ? url.getPort() : url.getDefaultPort();
    }

    private final void initFields() {
        this._xmlPeticion =null;
        this.url          =null;
        this._method      =null;
    }

    /**
     * Constructor con los argumentos necesarios para realizar la llamada (via PUSH).
     * al url.<br>
     * Hay que pasarle la URL, el mensaje XML que se desea enviar y el timeout.<br>
     * Si se indica un método distinto a POST o a GET salta una excepcion.<br>
     * Si no se indica método se asume POST.<br>
     *
     * @param strURL Cadena con la URL a la que se quiere hacer las PUSH
     * @param strXML Cadena con el mensaje XML que se quiere enviar
     * @param iTimeout Timeout (en milisegundos) de espera de respuesta. Despues de este tiempo
     * se produce una excepcion
     * @param method metodo del protocol (post, get..)
    */
    public CHttpURLConnection(String strURL,String strXML,int iTimeout,String method) throws CHttpURLConnectionException{
        initFields();
        try{
            url = new URL(strURL);
        }catch (MalformedURLException e){
            throw new CHttpURLConnectionException("URL",e);
        }
        _xmlPeticion=strXML;
        _iTimeout   =iTimeout;
        // A null or empty method falls back to POST. Otherwise only the exact, case-sensitive
        // strings "POST" and "GET" are accepted; for example, "post" throws.
        if ( (method==null)||(method.equals("")) )
            _method="POST";
        else{
            if ( (!method.equals("POST"))&&(!method.equals("GET")) ){
                throw new CHttpURLConnectionException("Method must be POST or GET.");
            }
            _method=method;
        }
    }

    /**
     * This constructor always uses POST; a malformed URL throws IllegalArgumentException.
     */
    public CHttpURLConnection(String strURL,String strXML,int iTimeout) {
        initFields();
        try{
            url = new URL(strURL);
        }catch (MalformedURLException e){
            throw new IllegalArgumentException(e.toString(),e);
        }
        _xmlPeticion=strXML;
        _iTimeout   =iTimeout;
        _method     = "POST";
     }
}
