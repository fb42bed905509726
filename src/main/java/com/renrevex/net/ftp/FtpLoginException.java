/*
 * FtpProtocolException subtype carrying a message; only this package can construct it.
 */
package com.renrevex.net.ftp;

public class FtpLoginException extends FtpProtocolException
{
    FtpLoginException(String s) {
	super(s);
    }
}
