/*
 * Queries a device over plain HTTP for its version, serial number, and internet, VPN and
 * access-point status, reading each reply body as a UTF-8 string. The constructor registers the
 * given port for the http scheme in a scheme registry. That registry backs a thread-safe
 * connection manager, and every request goes through the one shared client built on it. Request
 * URIs carry only the host address, so the port comes from the registered scheme, 9099 unless
 * another is given. Blank bodies come back as null.
 */
package it.seltevo.lats;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

public class FreeZoneClient {

	private String mimetype = "text/plain";
	private String encoding = "UTF-8";

	private InetAddress host;
	private int port;
	
	private SchemeRegistry schemeRegistry = new SchemeRegistry();
	private ClientConnectionManager connectionManager;
	private HttpClient httpclient;
	
		
	public FreeZoneClient(InetAddress host, int port)
	{
		this.port = port;
		// Because the URIs built below have no explicit port, this scheme's default port is the
		// one actually connected to.
		schemeRegistry.register(new Scheme("http", this.port, PlainSocketFactory.getSocketFactory()));
		connectionManager = new ThreadSafeClientConnManager(schemeRegistry);  
		httpclient =  new DefaultHttpClient(connectionManager);
		this.host = host;
	}
	
	public FreeZoneClient(InetAddress host)
	{
		this(host, 9099);
	}
	
	public String getVersion() throws Exception
	{
		return getData("http://" + host.getHostAddress() + "/fzone/version");
	}
	
	public String getSerial() throws Exception
	{
		return getData("http://" + host.getHostAddress() + "/fzone/serial");
	}
	
	
	protected String postData(String uri, String data) throws Exception
	{

		StringEntity entity = new StringEntity(data, mimetype, encoding);  
		// The body is sent with chunked transfer encoding instead of a Content-Length header.
		entity.setChunked(true); 
		HttpPost httppost = new HttpPost(uri);  
		httppost.setEntity(entity);  
		HttpResponse response = httpclient.execute(httppost);  
		// The charset is forced to UTF-8 whatever the response headers declare.
		String eresp = entityToString(response.getEntity(), "UTF-8");
		// Trimming means a whitespace-only body is also reported as null.
		if (eresp.trim().isEmpty())
			return null;
		else
			return eresp;
	}
	
	protected String getData(String uri) throws Exception
	{
		HttpGet httpget = new HttpGet(uri);  
		HttpResponse response = httpclient.execute(httpget);  
		String eresp = entityToString(response.getEntity(), "UTF-8");
		if (eresp.trim().isEmpty())
			return null;
		else
			return eresp;
	}
	
	protected String entityToString(final HttpEntity entity, String selcharset) throws Exception 
	{  
		// A response without any entity is an error here, unlike an entity with no content stream,
		// which yields an empty string.
		if (entity == null) 
	 	{  
	        throw new IllegalArgumentException("HTTP entity may not be null");  
	    }  		   
		InputStream instream = entity.getContent();  
	    if (instream == null){  
	        return "";  
	    }  
	    // An unknown length is reported as -1 and passes this check; only a declared length above
	    // Integer.MAX_VALUE is refused.
	    if (entity.getContentLength() > Integer.MAX_VALUE) 
	    {  
    	 	throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");  
	    }  
	  
	    Reader reader = new InputStreamReader(instream, selcharset);  
	    StringBuilder buffer = new StringBuilder();  
	  
	    try
	    {  
	    	char[] tmp = new char[1024];  
			int l;  
			// The content is read in 1024-char chunks until end of stream; the finally block
			// closes the reader even if a read fails.
			while((l = reader.read(tmp)) != -1)  
			{  
				buffer.append(tmp, 0, l);  
			}  
		} 
	    finally  
	    {  
	        reader.close();  
	    }  
	  
	    return buffer.toString();
	} 
	
	public boolean getInternetStatus() throws Exception
	{
		String val = getData("http://" + host.getHostAddress() + "/fzone/internetstatus");
		// The body is compared untrimmed, so a reply of "1" followed by a newline counts as false,
		// and so does a null (blank) reply.
		if (val != null && (val.equals("1") || val.equals("true")))
			return true;
		else
			return false;
	}
	
	public boolean getVPNStatus() throws Exception
	{
		String val = getData("http://" + host.getHostAddress() + "/fzone/vpnstatus");
		if (val != null && (val.equals("1") || val.equals("true")))
			return true;
		else
			return false;
	}
	
	public boolean getAPStatus() throws Exception
	{
		String val = getData("http://" + host.getHostAddress() + "/fzone/apstatus");
		if (val != null && (val.equals("1") || val.equals("true")))
			return true;
		else
			return false;
	}
	
}
