/*
 * Reads a servlet request's whole body into one string, or returns null when there is no stream or
 * reading fails.
 */
package com.renrevex.net.http.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class CHTTPUtils {
	
  public static String getContenidoPost(HttpServletRequest req)
  {
    //Obtenemos el mensaje post
    String sXML="";
    try {
      ServletInputStream myServletInputStream = req.getInputStream();
      if (myServletInputStream == null)
        return null;
      BufferedReader in =
          new BufferedReader(new InputStreamReader(
          myServletInputStream));
      String inputLine="";
      // readLine drops line terminators, so a body "a\nb" comes back as "ab".
      while ( (inputLine = in.readLine()) != null) {
        sXML = sXML + inputLine;
      }
      myServletInputStream.close();
    }
    catch (Exception e) {
      // Any failure, even midway, returns null rather than the partial body.
      return null;
    }
    return sXML;
	  
	  
  }  	

}
