/*
 * Makes the HTTP attempts against the gateways held in CPasarelas, with failover and retry. Each
 * public entry point checks its inputs, defaults the method to POST and picks a starting gateway
 * (fixed, random or round robin). It passes that gateway's table to intentarConexion, which builds
 * the URL, opens the connection through establecerConexion, reads the reply through recibirMensaje
 * and raises or clears alerts. The random and round robin loops step to the next gateway number
 * after each failure, pausing between tries, until a reply arrives or the allowed passes run out.
 * Fields carry settings in and the last gateway URL and exception out, so those reflect only the
 * most recent call.
 */
package com.renrevex.net.http.cluster;

import com.amena.alertas.netcool.CAlertManager;
import com.amena.alertas.netcool.info.modulos.CAlertWeb;
import com.renrevex.net.http.CHttpURLConnectionExt;
import com.renrevex.net.http.exceptions.CHttpURLConnectionException;
import com.renrevex.util.CFichLog;

import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Properties;

public class CIntentarConexion {

	/**
	 * Multiplied by 1000 for Thread.sleep, so it is in seconds.
	 */
	private int SLEEP_TIME;
	/**
	 * Extra passes over all gateways allowed after the first.
	 */
	private int RETRY_TIMES;
	private int TimeOut;
	private boolean bEnviarAlertas;
	/**
	 * Base URL of the last gateway tried that had one, without the servlet appended. It is set
	 * before connecting, so it is kept when that gateway fails.
	 */
	private String strPasarela;

    private String m_sPhone;

	/**
	 * Set when a connection build or read fails and cleared after a read that succeeds, so a
	 * success after earlier failures reports none.
	 */
	private Exception tipoException;
	private boolean bSocketTimeRetry;



	private final String intentarConexion(
											Hashtable htPasarela,
											String strMsgXML,
											String strServletCall,
											String metodo
											)
	{
		String strPasarelaURL = (String)htPasarela.get(CPasarelas.URL_KEY);
		if ( (strPasarelaURL == null) || (strPasarelaURL.equals("")) )
		{
			CFichLog.WriteErrorLog(1, "[CIntentarConexion] " +
										"[T:" + m_sPhone + "] " +
										"No pudo obtener la url de la pasarela con " +
										"posicion " + htPasarela.get(CPasarelas.POSITION_KEY));
			return null;
		}
		else
		{
			this.strPasarela = strPasarelaURL;
		}
		if ((metodo == null) || (metodo.trim().equals(""))){
        	metodo = "POST";
		}
		CHttpURLConnectionExt objConnectionSAT = null;
	    String cadena = "";

		if ( !strPasarelaURL.endsWith("/") )
		{
			strPasarelaURL += "/";
		}
		strPasarelaURL += strServletCall;
		objConnectionSAT = establecerConexion( strMsgXML, strPasarelaURL, metodo);
		Properties prop = new Properties();
		prop.setProperty("$IDSERVICE",CAlertManager.getIdService());
		prop.setProperty("$IDPASARELA",strPasarelaURL);
		if ( objConnectionSAT != null )
		{


			try
			{
				// The clear alert goes out once the connection object exists, before the reply is
				// read. A read that then throws CHttpURLConnectionException is followed by a major
				// alert.
				if(bEnviarAlertas){
					CAlertManager.sendClearAlert(this.getClass().getName(),
										CAlertWeb.ALERT_WEB_010_1, prop);}

				// Other read failures come back from recibirMensaje as null rather than thrown, so
				// they end here as a null return with no major alert.
				cadena = recibirMensaje( objConnectionSAT );
				if ( ( cadena == null ) || ( cadena.trim().equals( "" ) ) )
				{}
			}
			catch ( CHttpURLConnectionException ex )
			{
				CFichLog.WriteInfoLog(1, "[CIntentarConexion] " +
											"[T:" + m_sPhone + "] " +
											"Salta una excepción " +
											"CHttpURLConnectionException: " +
											ex.toString());

				if(bEnviarAlertas){
					CAlertManager.sendMajorAlert(this.getClass().getName(),
										CAlertWeb.ALERT_WEB_010_2,prop);}
				return null;
			}
		}
		else
		{
			CFichLog.WriteErrorLog(1, "[CIntentarConexion] " +
										"[T:" + m_sPhone + "] " +
										"No se pudo conectar a la pasarela:" +
										htPasarela.get(CPasarelas.POSITION_KEY));
			if(bEnviarAlertas){
				CAlertManager.sendMajorAlert(this.getClass().getName(),
										CAlertWeb.ALERT_WEB_010_2,prop);}
			return null;
		}
		return cadena;
	}

	/**
	 * Makes a single attempt at key "PASARELA" + strPasarela; the returned position is not used to
	 * move on.
	 */
	public String intentarConexionPasarelaFija(String strPasarela,
												String strMsgXML,
												String strServletCall,
												String metodo)
	{

		if ((strPasarela == null) || (strPasarela.trim().equals("")) )
		{
			CFichLog.WriteInfoLog(3, "[CIntentarConexion] " +
										"[T:" + m_sPhone + "] " +
										"No se ha indicado ninguna pasarela");
			return null;
		}
		if ((strMsgXML == null) || (strMsgXML.trim().equals("")) )
		{
			CFichLog.WriteInfoLog(3, "[CIntentarConexion] " +
										"[T:" + m_sPhone + "] " +
										"No se ha indicado ningun mensaje para enviar");
			return null;
		}
		if ((strServletCall == null) || (strServletCall.trim().equals("")) )
		{
			CFichLog.WriteInfoLog(3, "[CIntentarConexion] " +
										"[T:" + m_sPhone + "] " +
										"No se ha indicado ningun servlet");
			return null;
		}
		if ((metodo == null) || (metodo.trim().equals(""))){
        	metodo = "POST";
		}
       // For an unregistered key, getURLPasarela substitutes a random gateway's URL, so the
       // request still goes out, to that gateway.
       Hashtable htPasarelaURL = CPasarelas.getURLPasarelaHT("PASARELA"+strPasarela);
       String cadena="";
       if ( ( htPasarelaURL == null )|| ( htPasarelaURL.isEmpty() ) )
       {
    	   CFichLog.WriteInfoLog(3, "[CIntentarConexion] " +
									"[T:" + m_sPhone + "] " +
									"No encontramos la pasarela " +
									"PASARELA" + strPasarela);
			return null;
       }
   	   cadena = intentarConexion(htPasarelaURL,strMsgXML,strServletCall,metodo);

   		return cadena;
	}

	public String intentarConexionPasarelaRandom(String strMsgXML,
													String strServletCall,
													String metodo)
	{
		if ((strMsgXML == null) || (strMsgXML.trim().equals("")) )
		{
			CFichLog.WriteInfoLog(3, "[CIntentarConexion] " +
										"[T:" + m_sPhone + "] " +
										"No se ha indicado ningun mensaje para enviar");
			return null;
		}
		if ((strServletCall == null) || (strServletCall.trim().equals("")) )
		{
			CFichLog.WriteInfoLog(3, "[CIntentarConexion] " +
										"[T:" + m_sPhone + "] " +
										"No se ha indicado ningun servlet");
			return null;
		}
		if ((metodo == null) || (metodo.trim().equals("")) ){
        	metodo = "POST";
		}
       Hashtable htPasarelaURL = null;
       String cadena="";
       htPasarelaURL = CPasarelas.getRandomURL();
       // With no gateways registered the entry has no position: the attempt fails as an entry
       // without URL does, and null is returned.
       if ( htPasarelaURL.get(CPasarelas.POSITION_KEY) == null )
    	   return intentarConexion(htPasarelaURL,strMsgXML,strServletCall,metodo);
       int intInicio = Integer.parseInt( (String)htPasarelaURL.get(CPasarelas.POSITION_KEY) );
       int intParada = intInicio;
       int intRetry = 0;    	   
       do
       {
   		// Example with three gateways, start 1 and RETRY_TIMES 1: the loop tries 1, 2, 0, and back
   		// at 1 intRetry goes from 0 to 1. It tries 1, 2, 0 again, and back at 1 intRetry equals
   		// RETRY_TIMES, so the loop stops after six attempts. With RETRY_TIMES 0 it stops after
   		// three.
   		cadena = intentarConexion(htPasarelaURL,strMsgXML,strServletCall,metodo);
   		if ( cadena != null )
   		{
   			break;
   		}
   		CFichLog.WriteErrorLog(1, "[CIntentarConexion] " +
   									"[T:" + m_sPhone + "] " +
   									"No se pudo conectar a la pasarela:" + intInicio);
		try {
			// Pauses SLEEP_TIME seconds after every failed gateway, including the last one. An
			// interruption is logged, kept on the thread, and ends the retries.
			Thread.sleep(SLEEP_TIME*1000);
		}
		catch (InterruptedException e1) {
			CFichLog.WriteInfoLog(1, "[CIntentarConexion] " +
										"[T:" + m_sPhone + "] " +
										"No se pudo dormir el reintento.");
			Thread.currentThread().interrupt();
			break;
		}
   		// The numbers visited run from 0 to PASARELAS_SIZE-1 and are looked up as PASARELA<n>.
   		if ( intInicio + 1 == CPasarelas.PASARELAS_SIZE)
   		{
   			intInicio = 0;
   		}
   		else
   		{
   			intInicio++;
   		}
   		// A full pass over all gateways counts as one retry round
   		if ( intInicio == intParada )
   		{
   			if ( ( RETRY_TIMES <= 0 ) || ( intRetry == RETRY_TIMES ) )
   			{
   				break;
   			}
   			intRetry++;
   		}
   		htPasarelaURL = CPasarelas.getURLPasarelaHT( "PASARELA" + intInicio );
       }
       while ( true );
   	   // Null when all attempts failed or the sleep was interrupted; any non-null reply, even a
   	   // blank one, ends the loop.
   	   return cadena;
	}

	/**
	 * Same failover loop as the random variant, but the start comes from the shared round robin
	 * counter, so successive calls begin at successive gateways.
	 */
	public String intentarConexionPasarelaRoundRobin(String strMsgXML,
					                                	String strServletCall,
					                                	String metodo)
	{
		if ((strMsgXML == null) || (strMsgXML.trim().equals("")) )
		{
			CFichLog.WriteInfoLog(3, "[CIntentarConexion] " +
										"[T:" + m_sPhone + "] " +
										"No se ha indicado ningun mensaje para enviar");
			return null;
		}
		if ((strServletCall == null) || (strServletCall.trim().equals("")) )
		{
			CFichLog.WriteInfoLog(3, "[CIntentarConexion] " +
										"[T:" + m_sPhone + "] " +
										"No se ha indicado ningun servlet");
			return null;
		}
		if ((metodo == null) || (metodo.trim().equals("")) ){
        	metodo = "POST";
		}
       Hashtable htPasarelaURL = null;
       String cadena="";
       htPasarelaURL = CPasarelas.getRoundRobinURL();
       if ( htPasarelaURL.get(CPasarelas.POSITION_KEY) == null )
    	   return intentarConexion(htPasarelaURL,strMsgXML,strServletCall,metodo);
       int intInicio = Integer.parseInt( (String)htPasarelaURL.get(CPasarelas.POSITION_KEY) );
       int intParada = intInicio;
       int intRetry = 0;

		do {
			cadena = intentarConexion(htPasarelaURL,strMsgXML,strServletCall,metodo);
			if (cadena != null) {
				break;
			}
			CFichLog.WriteErrorLog(1, "[CIntentarConexion] " +
					                    "[T:" + m_sPhone + "] " +
					                    "No se pudo conectar a la pasarela:" +
					                    intInicio);

			try {
				Thread.sleep(SLEEP_TIME * 1000);
			} catch (InterruptedException e1) {
				CFichLog.WriteInfoLog(1, "[CIntentarConexion] " +
						                    "[T:" + m_sPhone + "] " +
						                    "No se pudo dormir el reintento.");
				Thread.currentThread().interrupt();
				break;
			}

			if (intInicio + 1 == CPasarelas.PASARELAS_SIZE) {
				intInicio = 0;
			} else {
				intInicio++;
			}
			// A full pass over all gateways counts as one retry round
			if (intInicio == intParada) {
				CFichLog.WriteInfoLog(1, "[CIntentarConexion] " +
		                    "[T:" + m_sPhone + "] " +"Posición final alcanzada en la iteración: " + intRetry);
				if ((RETRY_TIMES <= 0) || (intRetry == RETRY_TIMES)) {
					break;
				}
				intRetry++;
			}
			htPasarelaURL = CPasarelas.getURLPasarelaHT("PASARELA" + intInicio);
		} while (true);
   	   return cadena;
	}

	/**
	 * Any exception while building the connection is kept in tipoException and becomes a null
	 * return, which intentarConexion treats as a failed gateway.
	 */
	private final CHttpURLConnectionExt establecerConexion( String strMsgXML,
													String strPasarela, String metodo)
	{
		CHttpURLConnectionExt urlSAT = null;
		try
		{
			urlSAT = new CHttpURLConnectionExt ( strPasarela, strMsgXML, TimeOut,metodo);
		}
		catch (Exception e)
		{
			tipoException = e;
			e.printStackTrace();
		}
		return urlSAT;
	}

	/**
	 * An InterruptedIOException, such as a read timeout, or any other exception gives null with
	 * tipoException set. Only CHttpURLConnectionException is rethrown, wrapped, so the caller can
	 * raise its major alert.
	 */
	private final String recibirMensaje( CHttpURLConnectionExt objConnectionSAT)
																		throws CHttpURLConnectionException
	{
		String cadena = null;
		try
		{
			cadena = objConnectionSAT.sendReceive();
			tipoException = null;
		}
		catch ( InterruptedIOException ex )
		{
			tipoException = ex;
		}
		catch ( Exception ex )
		{
			tipoException = ex;
			if (ex instanceof CHttpURLConnectionException)
			{
				throw new CHttpURLConnectionException(
												"Fallo conexion", ex );
			}
			cadena = null;
		}
		return cadena;
	}


	public void setEnviarAlertas(boolean bEnviarAlertas){
		this.bEnviarAlertas=bEnviarAlertas;
	}

    public String getPasarelaConexion(){
        return strPasarela;
    }

	public Exception getTipoException(){
		return tipoException;
	}

	/**
	 * CHTTPClusterConnection calls this from each of its setters, with all three values.
	 */
	public void setReintentos(int SLEEP_TIME, int RETRY_TIMES, int TimeOut){
		this.SLEEP_TIME = SLEEP_TIME;
		this.RETRY_TIMES = RETRY_TIMES;
		this.TimeOut = TimeOut;
	}

	public void setSocketTimeRetry(boolean bSocketTimeRetry){
		this.bSocketTimeRetry=bSocketTimeRetry;
	}

	/**
	 * TimeOut gets no default here; the constructor sets it along with the others.
	 */
	private void initFields(){
		SLEEP_TIME = 1;
		RETRY_TIMES = 1;
		bEnviarAlertas=true;
		strPasarela="";
	}

	public CIntentarConexion ( String PhoneNumber,
							   int SLEEP_TIME,
				               int RETRY_TIMES,
							   int TimeOut){
		initFields( );
        m_sPhone = PhoneNumber;
		this.SLEEP_TIME = SLEEP_TIME;
		this.RETRY_TIMES = RETRY_TIMES;
		this.TimeOut = TimeOut;
	}
}
