package com.renrevex.net.sockets;

import com.renrevex.util.CFichLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/*****************************************************************************
* Clase para crear un pool de sockets CSocketConnection, de forma que se pueden
 * llevar varios mensajes por secion de TCP
 *
 */

public class CPoolSockets implements ISocketConnectionListener {
  /**
   * Pool de sockets TCP
   *
   */
  protected Hashtable poolSockets;

  /**
   * Coleccion de objetos IPoolSocketsListener
   *
   */
  protected ArrayList socketListener;

  /**
  * IP del host a conectar
  *
  */
 protected String _host;

 /**
 * Puerto del host a conectar
 *
 */
 protected int _port;

 /**
  * Numero de sockets del canal
  *
  */
 protected int _numSockets;

 /**
  * Indice del socket que se va a usar para el siguiente envio sobre un socket
  * de forma alternativa
  *
  */
 protected int _numSocketUtilizado;

 /**
  * Numero de sockets conectados en el sistema
  *
  */
 protected int _numSocketsConectados;

 /**
  * Generador de getSocketAleatorio
  *
  */
 private static final Random _aleatorio = new Random();

 /****************************************************************************
  * Inicia la conexion para los socket del pool
  *
  */
 public void openAll() {
   // The whole loop sits in one try, so the first socket that throws stops the remaining indexes
   // from opening. The error is only logged.
   try {
     for (int i = 0; i < _numSockets; i++) {
       añadirSocket(new CSocketConnection(_host, _port, i), i);
     }
   }
   catch (Exception e) {
     CFichLog.WriteException(e,
                             "Error al abrir los Sockets: " + e.getMessage());
   }
 }
 /****************************************************************************
  * Inicia la conexion del socket numSocket del pool
  * @param numSocket numero de socket a iniciar
  */
 public void open(int numSocket) {
     try {
       // numSocket is not checked against _numSockets. An index whose socket is already in the pool
       // is left as it is, so that socket is not orphaned.
       if (poolSockets.get(numSocket + "") == null)
         añadirSocket(new CSocketConnection(_host, _port, numSocket), numSocket);
     }
     catch (Exception e) {
       CFichLog.WriteException(e,
                               "Error al abrir los Sockets: " + e.getMessage());
     }
 }

 /****************************************************************************
  * Inicia el primer socket disponible en el pool
  *
  */
 public void open() {
   try {
     for (int i = 0; i < _numSockets; i++) {
       // poolSockets is filled only from onConnect, so an index whose socket has not reported
       // connection yet counts as free here.
       if (poolSockets.get(i + "") == null) {
         añadirSocket(new CSocketConnection(_host, _port, i), i);
         break;
       }
     }
   }
   catch (Exception e) {
     CFichLog.WriteException(e,
                             "Error al abrir los Sockets: " + e.getMessage());
   }
 }

 /****************************************************************************
  * Inicia los socket quefaltan en el pool
  *
  */
 public void openComplete() {
   try {
     for (int i = 0; i < _numSockets; i++) {
       // Opens every index from 0 to _numSockets-1 with no entry. For example, with entries "0"
       // and "2" out of 4, indexes 1 and 3 are opened.
       if (poolSockets.get(i + "") == null) {
         añadirSocket(new CSocketConnection(_host, _port, i), i);
       }
     }
   }
   catch (Exception e) {
     CFichLog.WriteException(e,
                             "Error al abrir los Sockets: " + e.getMessage());
   }
 }

 /****************************************************************************
  * Añade un socket al pool de sockets
  *
  * @param s CSocketConnection a deañadir
  * @param i Indice del socket
  */
 protected void añadirSocket(CSocketConnection s, int i) {
   // The pool registers as listener before open so that it receives the connect event. Only that
   // event puts the socket into poolSockets.
   s.addSocketConnectionListener(this);
   s.open();

 }

 /****************************************************************************
  * Metodo heredado para procesar por parte del pool los sockets
  * que se van conectando
  *
  * @param cs socket que se va a introducir en la lista
  * @param i indice del socket
  *
  */
 protected void introducirSocketConectado(CSocketConnection cs, int i) {
   // Keys are the decimal text of the index, so socket 3 is stored under "3"; every lookup in this
   // class builds keys the same way.
   poolSockets.put(i + "", cs);
 }

 /****************************************************************************
  * Metodo heredado para procesar por parte del pool los sockets
  * que se van desconectando
  *
  * @param cs socket que se va a borrar
  * @param i iindice del socket
  *
  */
 protected void eliminarSocketConectado(CSocketConnection cs, int i) {
   // Removing a missing key changes nothing in the map.
   poolSockets.remove(i + "");
 }

 /****************************************************************************
  * Obtiene el numero de sockets del pool
  * @return int Numero de sockets
  */
 public int getNumSockets() {
   return _numSockets;
 }

 /***************************************************************************
  * Obtiene el numero de sockets activos en el pool
  *
  * @return int Numero de sockets conectados
  */
 public int getNumSocketsConectados() {
   return this._numSocketsConectados;
 }

 /***************************************************************************
  * Obtiene el indice del proximo socket que se usara para enviar en el caso
  * de seleccion automatica del socket de salida
  *
  * @return _numSocketUtilizado indice del siguiente socket de salida
  */
 public int getNumSocketUtilizado() {
   return _numSocketUtilizado;
 }

 /***************************************************************************
  * Obtiene el indice de un porcentaje aleatorio de los sockets
  *
  * @return int entre 0 y numero de sockets conectados menos 1
  */
 public int getSocketAleatorio() {
   // One generator for the whole pool, so calls in the same millisecond do not repeat the index.
   float fNum = _aleatorio.nextFloat();
   // nextFloat lies in [0,1), so with 4 connected a value of 0.73 gives (int)2.92 = 2. With none
   // connected the result is 0.
   return (int) (fNum * getNumSocketsConectados());

 }

 /***************************************************************************
  * Conecta con un host en el puerto especificado y crea un nuevo socket en el
  * pool
  *
  * @param host Host a conectar
  * @param port Puerto host al que se conecta
  *
  * @return boolean si se produjo la conexion de forma correcta o no
  */
 public boolean connect(String host, int port) {
   try {
     // The new socket takes the next index after the configured ones, for example 3 when the pool
     // has 3. It may use a different host and port than the pool.
     añadirSocket(new CSocketConnection(host, port, _numSockets), _numSockets);
   }
   catch (Exception e) {
     CFichLog.WriteException(e,
                             "Error al crear el socket: " + e.getMessage());
     return false;
   }
   // Reached only when creating and opening the socket did not throw; the connection itself is
   // reported through onConnect.
   _numSockets++;
   return true;
 }

 /***************************************************************************
  * Desconecta todos los sockets del pool y elimina el pool
  *
  * @return boolean true si se desconecto sin error, false en caso contrario
  */
 public boolean disconnect() {
   // Walks a copy of the pool's keys, so the socket under any index is closed, whatever gaps
   // disconnect(int) or open(int) left, and the removals do not disturb the walk.
   Object[] claves = poolSockets.keySet().toArray();

   try {
     // An exception from close ends the loop, leaving later sockets open and in the map, and the
     // method returns false.
     for (int i = 0; i < claves.length; i++) {
       if (poolSockets.get(claves[i]) != null)
         ( (CSocketConnection) poolSockets.get(claves[i])).close();

       poolSockets.remove(claves[i]);
     }
   }
   catch (Exception e) {
     CFichLog.WriteException(e,
                             "Excepcion al cerrar los sockets: " + e.getMessage());
     return false;
   }
   return true;
 }

 /***************************************************************************
  * Desconecta el socket del pool con numero numSocket, y lo borra del pool
  *
  * @param numSocket Numero de socket a cerrar
  *
  * @return boolean true si se borro sin error, false en caso contrario
  */
 public boolean disconnect(int numSocket) {
   try {
     // A missing socket is only logged. The key is removed either way, unless close throws first.
     if (poolSockets.get(numSocket + "") != null)
       ( (CSocketConnection) poolSockets.get(numSocket + "")).close();
     else
       CFichLog.WriteInfoLog(2,
                             "CPoolSockets", "Socket nulo");
     poolSockets.remove(numSocket + "");
   }
   catch (Exception e) {
     CFichLog.WriteException(e,
                             "Excepcion al cerrar el socket " + numSocket + ": " +
                             e.getMessage());
     return false;
   }
   return true;
 }

 /***************************************************************************
  * Envia el mensaje por el socket seleccionado de forma automatica y de forma
  * alternativa
  *
  * @param msg Mensaje a enviar
  *
  * @return boolean true si se envio sin error, false en caso contrario
  */
 public synchronized boolean send(String msg) {
   try {
     // With no connected sockets nothing is sent, false is returned and the rotation index is left
     // as it was.
     if (_numSocketsConectados == 0) {
       CFichLog.WriteInfoLog(1,
                             "CPoolSockets",
                             "No hay sockets conectados para enviar el mensaje");
       CFichLog.WriteInfoLog(1,
                             "CPoolSockets",
                             "Numero de sockets en el sistema:" +
                             poolSockets.size());
       CFichLog.WriteInfoLog(1,
                             "CPoolSockets",
                             "Numero de sockets conectados:" +
                             _numSocketsConectados);

       return false;
     }

     // The counter is changed by connect and disconnect events and can drift from the map. It is
     // clamped so the position below stays within the list.
     if (_numSocketsConectados > poolSockets.size()) {
       CFichLog.WriteErrorLog(2, "CPoolSockets",
                              "El numero de sockets conectados excede el tamaño del pool");
       _numSocketsConectados = poolSockets.size();
     }

     // Checked before use because sockets may have dropped since the last send.
     if (this._numSocketUtilizado >= _numSocketsConectados)
       _numSocketUtilizado = 0;

     // The list follows Hashtable enumeration order, not key order, so the rotation index is a
     // position in this list rather than a socket number.
     ArrayList _sockets = new ArrayList();
     Enumeration enumCS = poolSockets.elements();
     while (enumCS.hasMoreElements()) {
       CSocketConnection cs = (CSocketConnection) enumCS.nextElement();
       _sockets.add(cs);
     }

     ( (CSocketConnection) _sockets.get(_numSocketUtilizado)).send(msg);

     // Round robin: with 3 connected, consecutive sends use positions 0, 1, 2, 0.
     if (_numSocketUtilizado < _numSocketsConectados - 1)
       _numSocketUtilizado++;
     else
       _numSocketUtilizado = 0;
   }

   catch (IndexOutOfBoundsException e) {
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Error Index al enviar el mensaje:" + msg +
                           "  por el socket: " + _numSocketUtilizado);
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets en el sistema:" + poolSockets.size());
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets conectados en el sistema:" +
                           _numSocketsConectados);
     CFichLog.WriteException(e, "Exception" + e.toString());
     // Resets the counter to the map size so the next call picks a valid position.
     _numSocketsConectados = poolSockets.size();
     return false;
   }
   catch (Exception e) {
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Error2 al enviar el mensaje:" + msg +
                           "  por el socket: " + _numSocketUtilizado);
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets en el sistema:" + poolSockets.size());
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets conectados en el sistema:" +
                           _numSocketsConectados);
     CFichLog.WriteException(e, "Exception" + e.toString());
     return false;
   }
   return true;
 }

 /****************************************************************************
  * Envia el mensaje por el socket del pool dado por el parametro numSocket
  * o por el primero si el indice supera el numero de sockets conectados
  *
  * @param msg Mensaje a enviar
  * @param numSocket Indice del socket a enviar el mensaje
  *
  * @return boolean true si se envio sin error, false en caso contrario
  */

 public synchronized boolean send(String msg, int numSocket) {
   try {
     if (_numSocketsConectados == 0) {
       CFichLog.WriteInfoLog(1,
                             "CPoolSockets",
                             "No hay sockets conectados para enviar el mensaje");
       CFichLog.WriteInfoLog(1,
                             "CPoolSockets",
                             "Numero de sockets en el sistema:" +
                             poolSockets.size());
       CFichLog.WriteInfoLog(1,
                             "CPoolSockets",
                             "Numero de sockets conectados:" +
                             _numSocketsConectados);

       return false;
     }
     if (_numSocketsConectados > poolSockets.size()) {
       CFichLog.WriteErrorLog(2, "CPoolSockets",
                              "El numero de sockets conectados excede el tamaño del pool");
       _numSocketsConectados = poolSockets.size();
     }

     // An out-of-range index falls back to the first position; a negative index raises
     // IndexOutOfBoundsException and returns false.
     if (numSocket >= _numSocketsConectados)
       numSocket = 0;
     // numSocket is the index the socket was opened under. Only when no socket is there does it
     // count as a position in Hashtable enumeration order, as in send(String).
     ArrayList _sockets = new ArrayList();
     Enumeration enumCS = poolSockets.elements();
     while (enumCS.hasMoreElements()) {
       CSocketConnection cs = (CSocketConnection) enumCS.nextElement();
       _sockets.add(cs);
     }
     CSocketConnection elegido = (CSocketConnection) poolSockets.get(numSocket + "");
     ( (elegido != null) ? elegido : (CSocketConnection) _sockets.get(numSocket)).send(msg);
   }
   catch (IndexOutOfBoundsException e) {
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Error Index al enviar el mensaje:" + msg +
                           "  por el socket: " + _numSocketUtilizado);
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets en el sistema:" + poolSockets.size());
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets conectados en el sistema:" +
                           _numSocketsConectados);
     CFichLog.WriteException(e, "Exception" + e.toString());
     _numSocketsConectados = poolSockets.size();
     return false;
   }
   catch (Exception e) {
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Error3 al enviar el mensaje:" + msg +
                           "  por el socket: " + _numSocketUtilizado);
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets en el sistema:" + poolSockets.size());
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets conectados en el sistema:" +
                           _numSocketsConectados);
     CFichLog.WriteException(e, "Exception" + e.toString());
     return false;
   }
   return true;
 }

 /**********************************************************************
  * Envia un mensaje por todos sockets del pool
  *
  * @param message Mensaje a enviar
  *
  * @return boolean true si se envio bien, false en caso contrario
  */
 public synchronized boolean sendAll(String message) {

   try {
     // Sends to every entry in enumeration order. The first failing send stops the rest and
     // returns false, after earlier sockets have already sent.
     if (_numSocketsConectados != 0) {
       Enumeration enumSockets;
       enumSockets = poolSockets.elements();
       while (enumSockets.hasMoreElements()) {

         CSocketConnection conexion = null;
         conexion = (CSocketConnection) enumSockets.nextElement();

         if (conexion != null)
           conexion.send(message);
       }
     }
     else {
       CFichLog.WriteInfoLog(1,
                             "CPoolSockets",
                             "No hay sockets conectados para enviar el mensaje");
       CFichLog.WriteInfoLog(1,
                             "CPoolSockets",
                             "Numero de sockets en el sistema:" +
                             poolSockets.size());
       CFichLog.WriteInfoLog(1,
                             "CPoolSockets",
                             "Numero de sockets conectados:" +
                             _numSocketsConectados);

       return false;
     }
   }
   catch (IndexOutOfBoundsException e) {
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Error Index al enviar el mensaje:" + message +
                           "  por el socket: " + _numSocketUtilizado);
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets en el sistema:" + poolSockets.size());
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets conectados en el sistema:" +
                           _numSocketsConectados);
     CFichLog.WriteException(e, "Exception" + e.toString());
     _numSocketsConectados = poolSockets.size();
     return false;
   }
   catch (Exception e) {
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Error2 al enviar el mensaje:" + message +
                           "  por el socket: " + _numSocketUtilizado);
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets en el sistema:" + poolSockets.size());
     CFichLog.WriteInfoLog(1,
                           "CPoolSockets",
                           "Numero de sockets en el sistema:" +
                           _numSocketsConectados);
     CFichLog.WriteException(e, "Exception" + e.toString());
     return false;
   }
   return true;
 }

 /***************************************************************************
  * Añade un objeto Listener de socket TCP al pool
  *
  * @param pl Objeto listener a añadir
  */
 public synchronized void addPoolSocketListener(IPoolSocketsListener pl) {
   // Listeners are notified in the order they were added; the same listener added twice is called
   // twice.
   this.socketListener.add(pl);
 }

 /***************************************************************************
  * Evento recibido al conectarse un socket
  *
  * @param evt Evento CSocketEvent al que hay que responder
  *
  * @return boolean true si se proceso bien, false en caso contrario
  */
 public boolean onConnect(CSocketEvent evt) {
   // The counter rises before the socket is stored, and listeners run afterwards, so they already
   // find it in the pool.
   _numSocketsConectados++;
   introducirSocketConectado(evt.getConnection(), evt.getSocketNum());
   int tSocket = this.socketListener.size();
   for (int i = 0; i < tSocket; i++) {
     IPoolSocketsListener pl = (IPoolSocketsListener)this.socketListener.get(i);
     pl.onConnect(evt);
   }
   return true;
 }

 /***************************************************************************
  * Evento recibido al desconectarse un socket TCP del pool
  *
  * @param evt Evento CSocketEvent al que hay que responder
  *
  * @return boolean true si se proceso bien, false en caso contrario
  */

 public synchronized boolean onDisconnect(CSocketEvent evt) {
   // close() and the end of run() both report the same end, so only a socket still in the map
   // lowers the counter.
   if (poolSockets.containsKey(evt.getSocketNum() + ""))
     _numSocketsConectados--;
   eliminarSocketConectado(evt.getConnection(), evt.getSocketNum());
   int tSocket = this.socketListener.size();
   for (int i = 0; i < tSocket; i++) {
     IPoolSocketsListener pl = (IPoolSocketsListener)this.socketListener.get(i);
     pl.onDisconnect(evt);
   }
   return true;

 }

 /***************************************************************************
  * Evento recibido al recibir un mensaje por un socket en el pool
  *
  * @param evt Evento CSocketEvent al que hay que responder
  *
  * @return boolean true si se proceso bien, false en caso contrario
  */
 public boolean onMessage(CSocketEvent evt) {
   // Every event is forwarded to all listeners in registration order. The result is always true,
   // whatever the listeners do.
   int tSocket = this.socketListener.size();
   for (int i = 0; i < tSocket; i++) {
     IPoolSocketsListener pl = (IPoolSocketsListener)this.socketListener.get(i);
     pl.onMessage(evt);
   }
   return true;
 }

 /***************************************************************************
  * Evento recibido al enviar un mensaje por un socket en el pool
  *
  * @param evt Evento CSocketEvent al que hay que responder
  *
  * @return boolean true si se proceso bien, false en caso contrario
  */
 public boolean onSend(CSocketEvent evt) {
   int tSocket = this.socketListener.size();
   for (int i = 0; i < tSocket; i++) {
     IPoolSocketsListener pl = (IPoolSocketsListener)this.socketListener.get(i);
     pl.onSend(evt);
   }
   return true;
 }

 /***************************************************************************
  * Evento recibido cuando se esta en proceso de conexion al servidor
  *
  * @param evt Evento CSocketEvent al que hay que responder
  *
  * @return boolean true si se proceso bien, false en caso contrario
  */

 public boolean onSocketConnect(CSocketEvent evt) {
   int tSocket = this.socketListener.size();
   for (int i = 0; i < tSocket; i++) {
     IPoolSocketsListener pl = (IPoolSocketsListener)this.socketListener.get(i);
     pl.onSocketConnect(evt);
   }
   return true;
 }

 /***************************************************************************
  * Evento recibido cuando se produce la desconexion del servidor
  *
  * @param evt Evento CSocketEvent al que hay que responder
  *
  * @return boolean true si se proceso bien, false en caso contrario
  */
 public boolean onSocketDisconnect(CSocketEvent evt) {
   int tSocket = this.socketListener.size();
   for (int i = 0; i < tSocket; i++) {
     IPoolSocketsListener pl = (IPoolSocketsListener)this.socketListener.get(i);
     pl.onSocketDisconnect(evt);
   }
   return true;
 }

 /***************************************************************************
  * Obtenemos el numero de mensajes procesados para un socket del pool
  *
  * @param num Indice del socket a consultar en el pool
  *
  * @return int Numero de mensajes recibidos por el socket en el pool
  */
 public int getMensajesRecibidos(int num) {
   int msgRecibidos = 0;
   try {
     // A missing index throws NullPointerException, which is caught here, so 0 means either no
     // messages or no socket at that index.
     msgRecibidos = ( (CSocketConnection) poolSockets.get(num + "")).
         getMensajesRecibidos();
   }

   catch (Exception e) {
     CFichLog.WriteException(e, "Exception:" + e.toString());
     return 0;
   }

   return msgRecibidos;
 }

 /***************************************************************************
  * Obtenemos el numero de mensajes enviados por un socket del pool
  *
  * @param num Indice del socket a consultar en el pool
  *
  * @return int Numero de mensajes enviados por el socket en el pool
  */

 public int getMensajesEnviados(int num) {
   int msgEnviados = 0;
   try {
     // Same rule as getMensajesRecibidos: 0 is also returned for an index with no socket.
     msgEnviados = ( (CSocketConnection) poolSockets.get(num + "")).
         getMensajesEnviados();
   }
   catch (Exception e) {
     CFichLog.WriteException(e, "Exception:" + e.toString());
     return 0;
   }
   return msgEnviados;
 }

 /***************************************************************************
  * Obtiene el host del objeto
  *
  * @return String Host del objeto
  */

 public String getHost() {
   return _host;
 }

 /***************************************************************************
  * Obtiene el puerto del host del que es este objeto
  *
  * @return int Puerto del host del objeto
  */
 public int getPort() {
   return _port;
 }

 /***************************************************************************
  * Inicializacion de variables propias de la clase
  *
  */
 private final void init() {
   // Both counters start at zero; the constructors set them to zero again afterwards.
   this._numSocketUtilizado = 0;
   this._numSocketsConectados = 0;
 }

 public CPoolSockets() {
   init();
   poolSockets = new Hashtable();
   socketListener = new ArrayList();
   poolSockets.clear();
 }

 /***************************************************************************
  * Constructor con el host y el puerto del pool
  */

 public CPoolSockets(String host, int port) {
   // _numSockets stays 0 here, so openAll, open and openComplete open nothing; sockets are added
   // only through connect.
   init();
   poolSockets = new Hashtable();
   socketListener = new ArrayList();
   poolSockets.clear();
   _host = host;
   _port = port;
   _numSocketUtilizado = 0;
   _numSocketsConectados = 0;
 }

 /***************************************************************************
  * Constructor que indica el numero de sockets del pool; los sockets no se
  * abren aqui
  *
  * @param host IP del host del pool
  * @param port Puerto del host del pool
  * @param numSockets Numero de sockets inicial del pool
  */
 public CPoolSockets(String host, int port, int numSockets) {
   // Only records the size. openAll or openComplete must be called to open the sockets.
   init();
   poolSockets = new Hashtable();
   socketListener = new ArrayList();
   poolSockets.clear();
   _host = host;
   _port = port;
   _numSockets = numSockets;
   _numSocketUtilizado = 0;
   _numSocketsConectados = 0;

   CFichLog.WriteInfoLog(2,
                         "CPoolSockets",
                         "Abrimos los sockets: " + _numSockets);
 }
}
