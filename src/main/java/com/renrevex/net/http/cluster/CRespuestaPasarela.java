/*
 * Carries the outcome of CHTTPClusterConnection.sendReceiveExt: an error code with its
 * description, the reply text, the gateway URL used and the exception from the last attempt.
 */
package com.renrevex.net.http.cluster;


public class CRespuestaPasarela {
	/**
	 * -1 when sendReceiveExt rejected its input, 0 otherwise.
	 */
	private int _errorCode;
	private String _descError;
	private String _respuesta;
	private String _strPasarela;
	private Exception _tipoException;

	public void setErrorCode(int iCode) {
		_errorCode = iCode;
	}
	public void setDescError(String iDescError) {
		_descError = iDescError;
	}
	public void setRespuesta(String sRespuesta) {
		_respuesta = sRespuesta;
	}
	public void setPasarela(String strPasarela) {
		_strPasarela = strPasarela;
	}
	public void setTipoException(Exception exception) {
		_tipoException = exception;
	}

	public int getErrorCode() {
		return _errorCode;
	}
	public String getDescError() {
		return _descError;
	}
	public String getRespuesta() {
		return _respuesta;
	}
	public String getPasarela() {
		return _strPasarela;
	}

	public Exception getTipoException() {
		return _tipoException;
	}

	private void initFields(){
		_errorCode = 0;
		_descError = "";
		_respuesta = "";
		_strPasarela = "";
		_tipoException = null;
	}
	public CRespuestaPasarela(int iCode,
								String iDescError,
								String sRespuesta,
								String strPasarela
								) {
		// The exception always starts null here; sendReceiveExt fills it in afterwards through
		// setTipoException.
		initFields();
		_errorCode = iCode;
		_descError = iDescError;
		_respuesta = sRespuesta;
		_strPasarela = strPasarela;
		_tipoException = null;
	}
}
