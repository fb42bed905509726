package com.renrevex.net.sockets;

import org.w3c.dom.Document;

/**
 * Clase donde se recogen los datos de un evento de socket
 */
public class CSocketEvent{
	private String _message;
	private org.w3c.dom.Document _messageXML;
	private org.w3c.dom.Document _messageSMS;
	private boolean _send;
	private boolean _disconnect;
	private int _socketNum;
	private boolean _socketConnect;
	private boolean _connect;
	private CSocketConnection _connection;
	
	/**
	 * Devuelve el texto del mensaje que salta el evento en formato String 
	 * @return
	 */	public String getMessage() {
		return _message;
	}
	/**
	 * @param message
	 */
	public void setMessage(String message) {
		this._message = message;
	}
	public org.w3c.dom.Document getMessageXML(){
		return _messageXML;
	}
	public void setMessageXML(org.w3c.dom.Document externoXML){
		_messageXML = externoXML;
	}
	public org.w3c.dom.Document getMessageSMS(){
		return _messageSMS;
	}
	public void setMessageSMS(org.w3c.dom.Document smsMessageXML){
		_messageSMS = smsMessageXML;
	}
	
	/**
	 * Indica si la respuesta del evento del envio se ha producido correctamente
	 * @return
	 */
	public boolean isSend() {
		return _send;
	}
	/**
	 * 
	 * @param send
	 */
	public void setSend(boolean send) {
		this._send = send;
	}
	/**
	 * Indica si evento esta desconectado
	 * @return
	 */
	public boolean isDisconnect() {
		return _disconnect;
	}
	/**
	 * 
	 * @param disconnect
	 */
	public void setDisconnect(boolean disconnect) {
		this._disconnect = disconnect;
	}
	/**
	 * Indica el número de socket que provoca el evento
	 * @return
	 */
	public int getSocketNum() {
		return _socketNum;
	}
	/**
	 * 
	 * @param socketNum
	 */
	public void setSocketNum(int socketNum) {
		this._socketNum = socketNum;
	}
	/**
	 * Indica si el socket se ha conectado
	 * @return
	 */
	public boolean isSocketConnect() {
		return _socketConnect;
	}
	/**
	 * 
	 * @param socketConnect
	 */
	public void setSocketConnect(boolean socketConnect) {
		this._socketConnect = socketConnect;
	}
	/**
	 * @return the _connect
	 */
	public boolean isConnect() {
		return _connect;
	}
	/**
	 * @param _connect the _connect to set
	 */
	public void setConnect(boolean _connect) {
		this._connect = _connect;
	}
	
	public void setConnection(CSocketConnection calledConnection){
		_connection = calledConnection;
	}
	public CSocketConnection getConnection(){
		return _connection;
	}
}
