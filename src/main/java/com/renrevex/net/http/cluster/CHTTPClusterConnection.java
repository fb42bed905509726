/*
 * Sends a message to one of a set of HTTP gateways and returns the reply text. Gateway URLs sit in
 * the static CPasarelas registry, so all instances in the JVM share them, and each instance owns
 * one CIntentarConexion that makes the attempts and the failover. Retry settings from the
 * constructor or the setters go to that helper at once, while the alert flag is copied onto it at
 * the start of each send.
 */
package com.renrevex.net.http.cluster;

import java.util.Hashtable;



public class CHTTPClusterConnection{

	private int _iRetryTimeOut;
	private int _iMaxRetry;
	private int _iTimeOutHTTP;
	private boolean _bEnviarAlertas;


	CIntentarConexion _cIntentarConexion;

	public void addToCluster( String strPasarela, String strUrlPasarela ){
		CPasarelas.addPasarela( strPasarela, strUrlPasarela );
	}

	public void setAllPasarelas( Hashtable strPasarelas ){
		CPasarelas.setPasarelas( strPasarelas );
	}

	public Hashtable getAllPasarelas( ){
		return CPasarelas.getPasarelas( );
	}

	public void send( String sMensajeEnvio, String strServletName ){
		sendReceive( sMensajeEnvio, null, strServletName, 0 );
	}

	/**
	 * Returns null, without contacting any gateway, when the message or servlet name is null or
	 * blank. intRoundRobin 0 starts at a random gateway and any other value at the next round
	 * robin one. The helper then moves through the other gateways on failure, so null also means
	 * none answered.
	 */
	public String sendReceive( String sMensajeEnvio, String metodo, String strServletName, int intRoundRobin ){
		_cIntentarConexion.setEnviarAlertas( _bEnviarAlertas );
		if ( ( sMensajeEnvio == null ) || ( sMensajeEnvio.trim( ).equals( "" ) ) ){
			return null;
		}
		if ( ( strServletName == null ) || ( strServletName.trim( ).equals( "" ) ) ){

			return null;
		}
		String cMensaje = "";
    	if ( intRoundRobin == 0){
			cMensaje = _cIntentarConexion.intentarConexionPasarelaRandom(
																		sMensajeEnvio,
																		strServletName,
                                                                        metodo);
       	}else{
			cMensaje = _cIntentarConexion.intentarConexionPasarelaRoundRobin(
																		sMensajeEnvio,
																		strServletName,
                                                                        metodo);



       	}
		return cMensaje;
	}


	/**
	 * Rejected input gives code -1 with a reason. Past the checks the code is always 0, so a
	 * failed exchange shows only as a null reply and the exception read from the helper. The
	 * gateway URL reported is the last one the helper tried.
	 */
	public CRespuestaPasarela sendReceiveExt(String sMensajeEnvio,
 												String metodo,
												String strServletName,
												int intRoundRobin){
		String codeError = "";
		_cIntentarConexion.setEnviarAlertas( _bEnviarAlertas );
		if ( ( sMensajeEnvio == null ) || ( sMensajeEnvio.trim( ).equals( "" ) ) ){
			return new CRespuestaPasarela(-1,"sMensajeEnvio vacio o nulo.",null,"");
		}
		if ( ( strServletName == null ) || ( strServletName.trim( ).equals( "" ) ) ){

			return new CRespuestaPasarela(-1,"strServletName vacio o nulo.",null,"");
		}
		String cMensaje = "";
    	if ( intRoundRobin == 0){
			cMensaje = _cIntentarConexion.intentarConexionPasarelaRandom(
																		sMensajeEnvio,
																		strServletName,
                                                                        metodo);
       	}else{
			cMensaje = _cIntentarConexion.intentarConexionPasarelaRoundRobin(
																		sMensajeEnvio,
																		strServletName,
                                                                        metodo);
       	}
		CRespuestaPasarela crp=new CRespuestaPasarela(0,"Respuesta correcta.",
											cMensaje,_cIntentarConexion.getPasarelaConexion());
		crp.setTipoException(_cIntentarConexion.getTipoException());
		return crp;
	}


	public CRespuestaPasarela sendReceiveExt(String sMensajeEnvio,
													String metodo,
													String strServletName,
													int intRoundRobin,
													boolean SnmpSend){

		// The flag stays stored on the shared helper after this call; nothing here resets it.
		_cIntentarConexion.setSocketTimeRetry(SnmpSend);
		return sendReceiveExt(sMensajeEnvio,
							 metodo,
							 strServletName,
							 intRoundRobin);
	}



	/**
	 * strPasarela is the gateway number: the helper looks up "PASARELA" + strPasarela, so "2"
	 * selects PASARELA2. It makes a single attempt without moving on to other gateways.
	 */
	public String sendReceive(
							  String sMensajeEnvio,
							  String metodo,
							  String strPasarela,
							  String strServletName
							  ){
		_cIntentarConexion.setEnviarAlertas( _bEnviarAlertas );
		if ( ( strPasarela == null ) || ( strPasarela.trim( ).equals( "" ) ) ){
			return null;
		}
		if ( ( sMensajeEnvio == null ) || ( sMensajeEnvio.trim( ).equals( "" ) ) ){
			return null;
		}
		if ( ( strServletName == null ) || ( strServletName.trim( ).equals( "" ) ) ){
			return null;
		}
		return _cIntentarConexion.intentarConexionPasarelaFija(
																strPasarela,
																sMensajeEnvio,
																strServletName,
                                                                metodo
																);
	}

	/**
	 * Seconds the helper sleeps after each failed gateway.
	 */
	public void setRetryTimeOut( int iRetryTimeOut ){
		_iRetryTimeOut = iRetryTimeOut;
		_cIntentarConexion.setReintentos( _iRetryTimeOut, _iMaxRetry, _iTimeOutHTTP );
	}

	/**
	 * Extra full passes over the gateways after the first; 0 or less means a single pass.
	 */
	public void setMaxRetry( int iMaxRetry ){
		_iMaxRetry = iMaxRetry;
		_cIntentarConexion.setReintentos( _iRetryTimeOut, _iMaxRetry, _iTimeOutHTTP );
	}

	/**
	 * These setters also hand the new values to the helper built in the constructor.
	 */
	public void setTimoOutHTTP( int iTimeOutHTTP ){
		_iTimeOutHTTP = iTimeOutHTTP;
		_cIntentarConexion.setReintentos( _iRetryTimeOut, _iMaxRetry, _iTimeOutHTTP );
	}

	/**
	 * Not pushed here; the send methods copy it onto the helper when they start.
	 */
	public void setEnviarAlertas(boolean bEnviarAlertas){
		_bEnviarAlertas=bEnviarAlertas;
	}

	private void initFields(){
		_iRetryTimeOut = 1;
		_iMaxRetry = 1;
		_iTimeOutHTTP = 10;
		_bEnviarAlertas=true;
		_cIntentarConexion=null;
	}

	public CHTTPClusterConnection( int _iRetryTimeOut,
								   int _iMaxRetry,
								   int _iTimeOutHTTP,
								   String sCadenaLog){
		initFields( );
		this._iRetryTimeOut = _iRetryTimeOut;
		this._iMaxRetry = _iMaxRetry;
		this._iTimeOutHTTP = _iTimeOutHTTP;
		// Created last, after the fields are set, so every public method can use the helper
		// without a null check.
		_cIntentarConexion = new CIntentarConexion(sCadenaLog,_iRetryTimeOut,_iMaxRetry,_iTimeOutHTTP);
	}
}
