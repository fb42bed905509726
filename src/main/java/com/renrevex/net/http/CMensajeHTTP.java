/*
 * Holds the fields of one incoming XML request. load keeps the DOM document and gathers, through
 * getNodeVector, the child nodes of the first element with the given tag. For each node it calls,
 * by reflection, the public one-String setter named set plus the node's campo, so the element
 * names decide which fields get filled. The handler that called load then reads the values through
 * the getters.
 */
package com.renrevex.net.http;

import com.renrevex.net.http.event.CHTTPNode;
import com.renrevex.util.CFichLog;
import com.renrevex.util.CXML;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CMensajeHTTP
{

  String _operacion;
  Document _mensajeHTTPEntrada;
  String _idMensaje;
  String _nombreForo;
  String _codigoError;
  String _evento;
  String _handle;
  String _telefonoOrigen;
  String _telefonoDestino;
  String _telefono;
  String _mensaje;

  /**
   * Returns true when the tag's element has at least one non-text child, even if no setter
   * matched; a child that fails is logged and the loop moves on to the next one.
   */
  public boolean load(Document doc, String tag)
  {
     boolean loaded = false;
     // Stored before the lookup, so getDocument returns this document even when load returns
     // false.
     _mensajeHTTPEntrada = doc;
     Vector vecNodes = getNodeVector(doc, tag);
     if (vecNodes.size()>0)
     {
         loaded = true;
     }
     for (int i = 0; i < vecNodes.size(); i++)
     {
       CHTTPNode node = (CHTTPNode) vecNodes.elementAt(i);
       // Matching is case-sensitive: a campo of Operacion yields setOperacion, while operacion
       // yields setoperacion, which getMethod does not find.
       String nombmetodo = new StringBuffer("set").append(node.getCampo()).toString();
       try
       {
           // String is the single parameter type of every setter.
           Class types[] = {
               String.class};
           Object obj[] = {
               node.getValor()};
           // getMethod sees only public methods, so a setter must be public to be reached; an
           // exception thrown inside a setter lands in the Throwable handler below.
           CMensajeHTTP.class.getMethod(nombmetodo, types).invoke(this, obj);
       }
       catch (NoSuchMethodException e)
       {CFichLog.WriteInfoLog(2,
                  "CMensajeHTTP", new StringBuffer ("MethodException:No existe el metodo:").append(nombmetodo).toString());

       }

       catch (Throwable t)
       {
           StringWriter sw = new StringWriter();
           t.printStackTrace(new PrintWriter(sw));
           CFichLog.WriteInfoLog(0,
                          "CMensajeHTTP", new StringBuffer ("Exception:").append(sw.toString()).toString());
           System.out.println(new StringBuffer ("Exception:").append(sw.toString()).toString());


       }

     }
     return loaded;
  }
  /**
   * Returns one CHTTPNode per child of the first element named tag; later elements with
   * that name are ignored. The vector is empty when the document is null or has no such element.
   */
  protected Vector getNodeVector(Document doc, String tag)
  {
    Vector vecNodes = new Vector();
    if (doc != null)
    {
      NodeList nl = doc.getElementsByTagName(tag);
      if (nl != null)
      {
        Node node = nl.item(0);
        if (node != null)
        {
          NodeList nl2 = node.getChildNodes();
          for (int i = 0; i < node.getChildNodes().getLength(); i++)
          {
            Node hijo = nl2.item(i);
            String nome = null;
            String valor = null;
            if (hijo != null)
            {
              nome = hijo.getNodeName();
              // Only text nodes are filtered out, so whitespace between elements is skipped but
              // any other child, such as a comment node, still becomes an entry.
              if ((nome!=null)&&(!nome.equalsIgnoreCase("#text")))
              {
                valor = CXML.getNodeValue(hijo);
                 vecNodes.addElement(new CHTTPNode(nome, valor, hijo));
               }

            }
          }
        }
      }
    }

    return vecNodes;
  }

  public void setOperacion(String operacion)
  {
      this._operacion = operacion;
  }
  public String getOperacion(){
      return this._operacion;
  }
  public Document getDocument(){
      return this._mensajeHTTPEntrada;
  }
  public void setIdMensaje(String s){
      this._idMensaje = s;
  }

  public String getEvento(){
      return this._evento;
  }
  public void setEvento(String s){
      this._evento = s;
  }

  public String getTelefonoOrigen(){
      return this._telefonoOrigen;
  }
  public void setTelefonoOrigen(String s){
      this._telefonoOrigen = s;
  }
  public String getTelefonoDestino(){
      return this._telefonoDestino;
  }
  public void setTelefonoDestino(String s){
      this._telefonoDestino = s;
  }
  public String getTelefono(){
      return this._telefono;
  }
  public void setTelefono(String s){
      this._telefono = s;
  }

  private final void initFields()
  {
    _codigoError = null;
  }

  public CMensajeHTTP()   {
    initFields();
  }
}
