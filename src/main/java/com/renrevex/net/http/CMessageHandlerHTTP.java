/*
 * Answers incoming XML operation requests. onOperacion reads the request document from the event
 * and fills a CMensajeHTTP from its MSG_WEB element. It then passes the operation name to
 * ejecutarOperacion, which asks _handler for a command class name, loads and instantiates that
 * class, and runs it as an IComandoHTTP. The command's document becomes the response; when it is
 * missing or the request is absent, a reply from getMensajeXML is sent instead. The returned
 * response object is never null, and errors are logged rather than thrown.
 */
package com.renrevex.net.http;

import com.renrevex.net.http.event.CHTTPXMLEvent;
import com.renrevex.net.http.event.CHTTPXMLResponse;
import com.renrevex.net.http.event.CResultadoOperacionXML;
import com.renrevex.util.CFichLog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.mortbay.util.Loader;
import org.w3c.dom.Document;

public class CMessageHandlerHTTP extends CHandlerHTTP  implements IHTTPListener
{
  
  /**
   * When the message has no MSG_WEB children or no operation, only a console line is written and
   * the response goes back with no message set.
   */
  public CHTTPXMLResponse onOperacion(CHTTPXMLEvent e)
  {
    StringWriter sw;
    CHTTPXMLResponse response = new CHTTPXMLResponse();
    Document mensajeSmsIn = null;
    Document mensajeSmsOut = null;
    String tipoMensaje = "Operacion";
    String tipoPeticion = "MSG_WEB";
    try
    {

      mensajeSmsIn = e.getMensaje();
      printMessage(mensajeSmsIn);
      // Analizamos la petición recibida
      if (mensajeSmsIn != null)
      {
        CMensajeHTTP mensaje = new CMensajeHTTP();
        boolean analizado = mensaje.load(mensajeSmsIn, tipoPeticion);
        String operacion = mensaje.getOperacion();
        String telefonoOrigen = mensaje.getTelefono();
        // realizamos la operación correspondiente
        if (analizado && (operacion != null))
        {
          // A null here covers every failure inside ejecutarOperacion: no handler, no class name,
          // a command returning null, or a false result.
          mensajeSmsOut = ejecutarOperacion(operacion, mensaje);
          // enviamos la respuesta
          if (mensajeSmsOut != null)
          {
            printMessage(mensajeSmsOut);
            response.setMensaje(mensajeSmsOut);

            CFichLog.WriteInfoLog(1, "CMessageHandlerHTTP", telefonoOrigen,
                                  new StringBuffer().append(tipoMensaje).append(" ejecutada correctamente").toString());
          }
          else
          {
            response.setMensaje(getMensajeXML(tipoPeticion, operacion, 0));
            CFichLog.WriteInfoLog(1, "CMessageHandlerHTTP", telefonoOrigen,
                                  new StringBuffer().append(tipoMensaje).append(" no ejecutada correctamente").toString());

          }
        }
        else
        {
          System.out.println("No hay operacion definida");
        }
      }
      else
      {
        // Mensaje de operación inexistente
         String err = "MSHTTP-ERROR";
         // With no document there is no operation to name, so the reply uses the fixed MSG tag and
         // the MSHTTP-ERROR code.
         response.setMensaje(getMensajeXML("MSG",err,0));
         CFichLog.WriteInfoLog(1, "CMessageHandlerHTTP", "",
                                  new StringBuffer().append(tipoMensaje).append(" no ejecutada correctamente.No hay mensaje").toString());

      }

    }
    catch (Throwable t)
    {
      sw = new StringWriter();
      t.printStackTrace(new PrintWriter(sw));
      CFichLog.WriteInfoLog(0,
                            "CMessageHandlerHTTP", new StringBuffer ("Exception:").append(sw.toString()).toString());
      System.out.println(new StringBuffer ("Exception:").append(sw.toString()).toString());

    }

    return response;
  }//onOperacion

  private final Document ejecutarOperacion(String operacion,CMensajeHTTP mensaje)
  {
      Document resultado = null;
      String nombClase = null;
      try
      {

          if(_handler != null)
          {
              // Only getHandler is consulted; getWebHandler, getAdminHandler and getWapHandler are
              // not used here.
              nombClase = _handler.getHandler(operacion);
              CFichLog.WriteInfoLog(2,
                                            "CMessageHandlerHTTP",
                                            new StringBuffer("Clase que maneja:").append(nombClase).toString());
              if(nombClase != null)
              {
                  // Resolved through Jetty's Loader relative to this class; an unknown name throws
                  // ClassNotFoundException, which is logged below at level 2.
                  Class cls = Loader.loadClass(this.getClass(),nombClase);
                  if(cls != null){
                      // A fresh command is created for every request through its public
                      // no-argument constructor; a class that is not an IComandoHTTP fails the
                      // cast and is logged at level 0.
                      IComandoHTTP cmd = (IComandoHTTP)cls.newInstance();
                      CResultadoOperacionXML res = cmd.ejecutarOperacion(mensaje);
                      // A result whose getResultado is false counts as no result, so its document
                      // is dropped and the caller sends the fallback reply.
                      if((res != null) && (res.getResultado()))
                      {
                          resultado = res.getMensaje();
                      }
                  }
                  else{
                       CFichLog.WriteInfoLog(0,
                                                 "CMessageHandlerHTTP",
                                                 "No hay constructor asociado");

                  }
              }
              else
              {
                  CFichLog.WriteInfoLog(0,
                                            "CMessageHandlerHTTP",
                                            "No hay clase manejadora");
              }
          }
          else
          {
              CFichLog.WriteInfoLog(0,
                                            "CMessageHandlerHTTP",
                                            "No hay manejador principal");

          }

      }
      catch(ClassNotFoundException er)
      {
         CFichLog.WriteInfoLog(2,
                                                   "CMessageHandlerHTTP",
          new StringBuffer("ClassException:No existe la clase:").append(nombClase).toString());
      }
      catch (Throwable t)
      {
         StringWriter sw = new StringWriter();
         t.printStackTrace(new PrintWriter(sw));
         CFichLog.WriteInfoLog(0,
                               "CMessageHandlerHTTP", new StringBuffer(
             "Exception:").append(sw.toString()).toString());
         System.out.println(new StringBuffer("Exception:").append(sw.
             toString()).toString());

      }

      return resultado;
  }
  /**
   * Leaves _handler as CHandlerHTTP sets it; if that is null, every operation logs No hay
   * manejador principal and gets the fallback reply.
   */
  public CMessageHandlerHTTP()
  {
  }
  public CMessageHandlerHTTP( IClassHandler handler )   {
    _handler = handler;
  }

}
