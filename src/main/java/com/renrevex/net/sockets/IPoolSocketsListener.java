package com.renrevex.net.sockets;

/**
 * Definición en comun de los métodos a utilizar para la stralización
 * de las peticiones y correspuestas
 *
 */
public interface IPoolSocketsListener 
{

	/**
	 * Método que es llamada cuando produce el evento del mensaje de respuesta del socket
	 * @param event
	 * @return
	 */
	public boolean onMessage(CSocketEvent event);

	/**
	 * Método que es llamada cuando produce el evento de la conexion del socket
	 * @param event
	 * @return
	 */
	public boolean onConnect(CSocketEvent event);

	/**
	 * Método que es llamada cuando produce el evento de la desconexion anormal del socket
	 * @param event
	 * @return
	 */
	public boolean onDisconnect(CSocketEvent event);

	/**
	 * Método que es llamada cuando produce el evento del envio del string por el socket.
	 * @param event
	 * @return
	 */
	public boolean onSend(CSocketEvent event);
	/**
	 * Método que es llamada cuando produce el evento de la conexion del socket
	 * @param event
	 * @return
	 */
	public boolean onSocketConnect(CSocketEvent event);

	/**
	 * Método que es llamada cuando produce el evento de la desconexion anormal del socket
	 * @param event
	 * @return
	 */
	public boolean onSocketDisconnect(CSocketEvent event);
	
	public void addPoolSocket(CPoolSocketsSMS calledConnection);
}
