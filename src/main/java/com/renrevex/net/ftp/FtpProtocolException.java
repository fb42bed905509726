/*
 * IOException subtype carrying a message; only code in this package can construct it.
 */
package com.renrevex.net.ftp;

import java.io.IOException;

public class FtpProtocolException extends IOException
{
    FtpProtocolException(String s) {
	super(s);
    }
}
