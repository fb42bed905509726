package com.renrevex.net.sockets;

/**
 * Interface donde se definen los métodos para los eventos más comunes de un socket
 */
public interface ISocketConnectionListener {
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
}
