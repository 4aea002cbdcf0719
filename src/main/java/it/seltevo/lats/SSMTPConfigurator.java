/*
 * Writes an ssmtp configuration file from mail-server settings, deriving the mailhub host and port
 * from a single "host" or "host:port" string.
 */
package it.seltevo.lats;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class SSMTPConfigurator 
{
	private String configurationf;
	
	public SSMTPConfigurator(String configurationFile) 
	{
		this.configurationf = configurationFile;
		
	}
	public void buildConfiguration(String smtphost, String account, String password, String mailaddr, boolean usetls)
	{
		// "smtp.x:25" splits into host "smtp.x" and port "25"; a blank part after the colon counts
		// as no port, and a string with more than one colon is kept whole as the host.
		String[] hostdiv = smtphost.split(":");
		String port=null;
		String host=null;
		if (hostdiv.length==2)
		{
			port = hostdiv[1].trim().isEmpty()?null:hostdiv[1];
			host = hostdiv[0]; 
		}
		else
		{
			host = smtphost;
		}
		// Example: "smtp.x" with TLS becomes "smtp.x:587"; without TLS and without a port, no port
		// is written and ssmtp's own default applies.
		if (usetls && port == null)
		{
			host += ":587";
		}
		else if (port != null)
		{
			host += ":" + port;
		}
		// Overwrites the file on every call. I/O errors are only printed; the file is closed
		// either way.
		try (FileWriter fout = new FileWriter(this.configurationf))
		{
			fout.write("root=" + mailaddr + "\n");
			fout.write("mailhub=" + host + "\n");
			fout.write("hostname=mailhost.example\n");
			if (usetls)
			{
				fout.write("UseTLS=Yes\n");
				fout.write("UseSTARTTLS=Yes\n");
			}
			// A blank or null account or password leaves its line out.
			if (account != null && !account.trim().isEmpty())
				fout.write("AuthUser=" + account + "\n");
			if (password != null && !password.trim().isEmpty())
				fout.write("AuthPass=" + password + "\n");
			fout.write("FromLineOverride=Yes\n");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
	}
}
