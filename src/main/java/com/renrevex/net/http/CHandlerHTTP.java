/*
 * Helpers for HTTP request handlers: reflective lookup of handler constructors, dumping a DOM
 * document to the console, and building small XML result documents as DOM. Result documents are
 * assembled as strings, then encoded and parsed. On failure the exception is logged through
 * CFichLog and printed to stdout, and the method returns null instead of throwing, so callers must
 * check for null.
 */
package com.renrevex.net.http;

import com.renrevex.util.CFichLog;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * Clase para el tratamiento de peticiones de tipo HTTP.
 *
 */
public class CHandlerHTTP {
    protected IClassHandler _handler;

    /**
     * Finds a declared constructor of any visibility whose single parameter type is exactly the
     * runtime class of msgHTTP. A constructor declared with a supertype parameter does not match.
     * Returns null after logging if there is none, or if msgHTTP is null.
     */
    protected Constructor    getConstructor(Class clss,CMensajeHTTP msgHTTP){
        Constructor constructor=null;
        try{
            Class parametros[] = new Class[1];
            parametros[0] =  msgHTTP.getClass();
            constructor=clss.getDeclaredConstructor(parametros);
        }catch(Exception e){
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            CFichLog.WriteInfoLog(0,"CHandler","Exception:"+ sw.toString());
            System.out.println("Exception:"+ sw.toString());          
        }
        return constructor;
    }
    
    /**
     * Only a public no-argument constructor is found. A missing one is logged at level 2, any
     * other error at level 0, and null is returned in both cases.
     */
    protected Constructor    getConstructor(Class clss){
      Constructor constructor=null;
      try{
            constructor=clss.getConstructor();
      }catch (NoSuchMethodException e){
            CFichLog.WriteInfoLog(2,"CHandleGaztedi","ConstructorException:No existe el constructor base");
      }catch(Throwable t){            
          StringWriter sw = new StringWriter();
          t.printStackTrace(new PrintWriter(sw));
          CFichLog.WriteInfoLog(0,"CHandler","Exception:"+ sw.toString());
          System.out.println("Exception:"+ sw.toString());                            
      }
      return constructor;
  }  
    

    /**
     * Prints the document indented, with an ISO-8859-1 declaration, to stdout; serialization
     * errors are only logged.
     */
    public void            printMessage(Document message){
        try{
            if (message!=null){
                StringWriter sw = new StringWriter();
                PrintWriter oPw = new PrintWriter(sw);
                XMLSerializer sSalida = new XMLSerializer(oPw, new OutputFormat("xml","ISO-8859-1",true));
                sSalida.serialize(message);
                System.out.println("Documento:"+sw.toString());
            }else
                System.out.println("El documento es null");
        }catch(Exception e){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            CFichLog.WriteInfoLog(0,"CHandler","Exception:"+ sw.toString());
            System.out.println("Exception:"+ sw.toString());
            System.out.println(sw);
        }
    }

    /**
     * Escapa &amp;, &lt; y &gt; para poner el texto dentro de un elemento; null da "null".
     */
    private static String escaparXML(String texto) {
        // The ampersand is replaced first so the entities added afterwards are not escaped again;
        // for example "a<b&c" gives "a&lt;b&amp;c".
        return String.valueOf(texto).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The root tag is not escaped, so it must be a valid element name or parsing fails and null is
     * returned. For example ("Resp","alta",0) gives
     * <Resp><Operacion>alta</Operacion><Resultado>0</Resultado></Resp>.
     */
    protected Document     getMensajeXML(String strTagRaiz,String strOperacion, int iResultado){
        Document dResultado=null;
        String   strXML="";

        strXML  = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\" ?>"+
                  '<'+strTagRaiz+'>' +
                  "<Operacion>" + escaparXML(strOperacion) + "</Operacion>" +
                  "<Resultado>" + iResultado + "</Resultado>" +
                  "</"+strTagRaiz+'>';
        // En ISO-8859-1, la codificacion que declara la cabecera
        ByteArrayInputStream bais=new ByteArrayInputStream(strXML.getBytes(StandardCharsets.ISO_8859_1));
        DocumentBuilderFactory dbf=null;
        DocumentBuilder db =null;

        // The bytes match the declared encoding; characters outside ISO-8859-1 were already turned
        // into '?' by getBytes.
        try{
            dbf=DocumentBuilderFactory.newInstance();
            //El mensaje no lleva DOCTYPE; se rechaza para evitar entidades externas
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
            db=dbf.newDocumentBuilder();
            dResultado=db.parse(bais);
        }catch (Exception e){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            CFichLog.WriteInfoLog(0,"CHandler","Exception:"+ sw.toString());
            System.out.println("Exception:"+ sw.toString());
        }
        return dResultado;
    }

    /**
     * Same build-and-parse path as getMensajeXML, but the element names are lowercase and the
     * elements are operacion, resultado, transaction and respuesta, in that order. A null text
     * argument becomes the text "null".
     */
    protected Document     getMensajeXML_Ussd(String strTagRaiz,String strOperacion, int iResultado,String strRespuesta,String strTransaccion){
        Document dResultado=null;
        String   strXML="";

        strXML  = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\" ?>"+
                  '<'+strTagRaiz+'>' +
                  "<operacion>" + escaparXML(strOperacion) + "</operacion>" +
                  "<resultado>" + iResultado + "</resultado>" +
                  "<transaction>" + escaparXML(strTransaccion) + "</transaction>" +
                  "<respuesta>" + escaparXML(strRespuesta) + "</respuesta>" +
                  "</"+strTagRaiz+'>';
        // En ISO-8859-1, la codificacion que declara la cabecera
        ByteArrayInputStream bais=new ByteArrayInputStream(strXML.getBytes(StandardCharsets.ISO_8859_1));
        DocumentBuilderFactory dbf=null;
        DocumentBuilder db =null;

        try{
            dbf=DocumentBuilderFactory.newInstance();
            //El mensaje no lleva DOCTYPE; se rechaza para evitar entidades externas
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
            db=dbf.newDocumentBuilder();
            dResultado=db.parse(bais);
        }catch (Exception e){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            CFichLog.WriteInfoLog(0,"CHandler","Exception:"+ sw.toString());
            System.out.println("Exception:"+ sw.toString());
        }
        return dResultado;
    }    

}
