/*
 * Client for a Letocrono server's HTTP command interface. Each public call builds a GET URL from
 * the server address and port, with the command in the path and query, and sends it through one
 * pooled DefaultHttpClient that init creates for the lifetime of the instance. Status queries
 * stream the reply into a DOM parser that turns "elemento" or "card" elements into
 * LetocronoElement or CardStatus objects. Set, restart and stop commands read the reply as text
 * and check it for a success marker.
 */
package it.seltevo.letocrono;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LetocronoCommandClient {
	private InetAddress serverAddress;
	private HttpClient httpclient;
	private String mimetype;
	private String encoding;
	private SchemeRegistry schemeRegistry;
	private ClientConnectionManager connectionManager;
	private int port;
	

    /**
     * Uses port 8081 when none is given.
     */
    public LetocronoCommandClient(InetAddress serverAddr){
    	this.serverAddress = serverAddr;
    	init(8081);
    	
    }
    
    public LetocronoCommandClient(InetAddress serverAddr, int port){
    	this.serverAddress = serverAddr;
    	init(port);
    	
    }
    
    /**
     * Registers only the plain "http" scheme, with defport as its default port; the request URLs
     * also carry the port explicitly. The thread-safe connection manager lets the one client be
     * shared by concurrent calls, and mimetype and encoding are used only by the POST helpers.
     */
    private void init(int defport)
    {
    	mimetype = "text/plain";
    	encoding = "UTF-8";
    	schemeRegistry = new SchemeRegistry();
    	this.port = defport;
		schemeRegistry.register(
		         new Scheme("http", this.port, PlainSocketFactory.getSocketFactory()));
	     connectionManager = new ThreadSafeClientConnManager(schemeRegistry);
	     
		httpclient = new DefaultHttpClient(connectionManager);
    }
	
    /**
     * Sends data as a chunked text/plain UTF-8 body and reads the whole reply into a string. A
     * blank reply becomes null, and the HTTP status code is not checked.
     */
    protected String postData(String uri, String data) throws Exception {
		StringEntity entity = new StringEntity(data, mimetype, encoding);
		entity.setChunked(true);

		HttpPost httppost = new HttpPost(uri);
		httppost.setEntity(entity);
		HttpResponse response = httpclient.execute(httppost);

		String eresp = entityToString(response.getEntity(), "UTF-8");
		if (eresp.trim().isEmpty())
			return null;
		else
			return eresp;
    }
    
    /**
     * Behaves like postData but sends a GET with no body; callers must expect null for a blank
     * reply.
     */
    protected String getData(String uri) throws Exception {
		HttpGet httpget = new HttpGet(uri);
		HttpResponse response = httpclient.execute(httpget);
		String eresp = entityToString(response.getEntity(), "UTF-8");
		if (eresp.trim().isEmpty())
			return null;
		else
			return eresp;
    	
    }
    
    /**
     * Returns the raw reply stream, and the caller is responsible for reading and closing it.
     */
    protected InputStream postDataIS(String uri, String data) throws Exception {
		StringEntity entity = new StringEntity(data, mimetype, encoding);
		entity.setChunked(true);

		HttpPost httppost = new HttpPost(uri);
		httppost.setEntity(entity);
		HttpResponse response = httpclient.execute(httppost);

		return response.getEntity().getContent();
    }
    
    protected InputStream getDataIS(String uri) throws Exception {
		HttpGet httpget = new HttpGet(uri);
		HttpResponse response = httpclient.execute(httpget);
		return response.getEntity().getContent();
    	
    }
    
    /**
     * Decodes with the given charset, whatever Content-Type says. The length check rejects only
     * declared sizes above int range, so an unknown length (-1) passes and is read in 1024-char
     * chunks. Closing the reader also closes the entity stream.
     */
    protected String entityToString(HttpEntity entity, String selcharset) throws Exception
    {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }
        
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        
        Reader reader = new InputStreamReader(instream, selcharset);
        StringBuilder buffer = new StringBuilder();

        try {
            char[] tmp = new char[1024];
            int l;
            while((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            reader.close();
        }

        return buffer.toString();

    }
    
    public List<LetocronoElement> getElementsStatus() throws Exception
    {
    	return parseLetocronoStatusResponse(
    								getDataIS("http://"+this.serverAddress.getHostAddress() + ":"+this.port+"/command=get?elements_status")
    	);
    }
    
    /**
     * The ids are joined with commas, e.g. [3, 7, 12] gives "req_elements_status=3,7,12"; an empty
     * list leaves the parameter with no value.
     */
    public List<LetocronoElement> getElementsStatus(List<Integer> elementsid) throws Exception
    {
    	String listedels = "";
    	int i = 0;
    	for (Integer ix : elementsid)
    	{
    		if (i != 0)
    			listedels +=",";
    		listedels += ix;
    		i++;
    	} 
    	return parseLetocronoStatusResponse(
									getDataIS("http://"+this.serverAddress.getHostAddress() + 
										":"+this.port+"/command=get?req_elements_status="+listedels)
		);
    }
    
	/**
	 * An empty reply list, from a parse failure or an unknown id, makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public LetocronoElement getElementStatus(Integer elementid) throws Exception
	{
		List<LetocronoElement> lem = null;
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(elementid);
		lem = getElementsStatus(ids);
		return lem.get(0);
	}
	
    public List<CardStatus> listCardStatus() throws Exception
    {
    	return parseCardStatus(
    								getDataIS("http://"+this.serverAddress.getHostAddress()
    								+ ":"+this.port+"/command=get?hardware_status")
    	);
    }
    
    public String getLetocronoVersion() throws Exception
    {
    	return getData("http://"+this.serverAddress.getHostAddress() 
    							+ ":"+this.port+"/command=get?version");
    }
    
    /**
     * The id follows "?" bare, e.g. 5 gives "/command=set_active?5".
     */
    public Boolean setActive(Integer elementid) throws Exception
    {
    	return parseLetocronoSetCommandResponse(
		    								getData("http://"+this.serverAddress.getHostAddress() 
		    								+ ":"+this.port+"/command=set_active?"+elementid)
		);
    }
    
    public Boolean setDeactive(Integer elementid) throws Exception
    {
    	return parseLetocronoSetCommandResponse(
		    								getData("http://"+this.serverAddress.getHostAddress() 
		    											+ ":"+this.port+"/command=set_deactive?"+elementid)
		);
    }
    
    /**
     * Status 0 leads to activation and any other status to deactivation. The read and the set are
     * two separate requests, so the element can change between them.
     */
    public Boolean toggleElement(Integer elementid) throws Exception
    {
    	LetocronoElement lem = getElementStatus(elementid);
    	if (lem.getStatus().equals(new Integer(0)))
    	{
    		return setActive(elementid);
    	} 
    	else
    	{
    		return setDeactive(elementid);
    	}
    }
	
	
	/**
	 * The reply is true only when its trimmed text starts with "ok" in any case, e.g. "OK done" is
	 * true and "error" is false. s must not be null: getData returns null for a blank reply, so
	 * setActive and setDeactive then throw NullPointerException instead of returning false.
	 */
	protected Boolean parseLetocronoSetCommandResponse(String s)
	{
		return new Boolean(s.trim().toLowerCase().startsWith("ok"));
	}
	
	
	/**
	 * Parsing happens before the loop, so a configuration, SAX or I/O error prints its stack trace
	 * and returns an empty list, the same result as a reply with no cards. External entities and
	 * DTD loading are turned off first.
	 */
	protected List<CardStatus> parseCardStatus(InputStream is)
	{
		List<CardStatus> lem = new ArrayList<CardStatus>();
		DocumentBuilderFactory dbf =  DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
		try
		{
			// no external entities or DTDs from the server response
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			Document dom = db.parse(is);
			Element docEle = dom.getDocumentElement();
			
			// getElementsByTagName matches "card" elements at any depth, in document order.
			NodeList nl = docEle.getElementsByTagName("card");
            if(nl != null && nl.getLength() > 0) {
                for(int i = 0 ; i < nl.getLength();i++) {
                	Element el = (Element)nl.item(i);
                	CardStatus e = parse_card_status(el);
                    if (e != null)
                    {
                    	lem.add(e);
                    }
                }
            } 
    		
		} catch (ParserConfigurationException pce) {
            pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return lem;
	}
	
	/**
	 * getAttribute returns "" for a missing attribute, so description and ip become empty strings.
	 * connect_status is true only for "true" in any case and false for anything else, including a
	 * missing value.
	 */
	private CardStatus parse_card_status(Element el)
	{
		CardStatus cs = new CardStatus();
		try
		{
			cs.setDescription(el.getAttribute("description"));
			cs.setIpaddress(el.getAttribute("ip"));
			cs.setStatus(Boolean.parseBoolean(el.getAttribute("connect_status")));
			return cs;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * Failures are handled as in parseCardStatus: any parser, SAX or I/O error gives an empty
	 * list.
	 */
	protected List<LetocronoElement> parseLetocronoStatusResponse(InputStream is)
	{
		List<LetocronoElement> lem = new ArrayList<LetocronoElement>();
		DocumentBuilderFactory dbf =  DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
		try
		{
			// no external entities or DTDs from the server response
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			Document dom = db.parse(is);
			Element docEle = dom.getDocumentElement();
			
			// A missing or non-numeric currentvalue, id, type or status makes
			// parse_letocrono_element return null, so that element is skipped.
			NodeList nl = docEle.getElementsByTagName("elemento");
            if(nl != null && nl.getLength() > 0) {
                for(int i = 0 ; i < nl.getLength();i++) {
                	Element el = (Element)nl.item(i);
                	LetocronoElement e = parse_letocrono_element(el);
                    if (e != null)
                    {
                    	lem.add(e);
                    }
                }
            } 
    		
		} catch (ParserConfigurationException pce) {
            pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return lem;
	}
	
	private LetocronoElement parse_letocrono_element(Element el)
	{
		LetocronoElement elemento = new LetocronoElement();
		try
		{
			elemento.setCurrentValue(Float.parseFloat(el.getAttribute("currentvalue")));
			elemento.setElementId(Integer.parseInt(el.getAttribute("id")));
			elemento.setElementType(Integer.parseInt(el.getAttribute("type")));
			// Missing title, des_group or label_value attributes yield "" and do not cause the
			// element to be skipped.
			elemento.setElementName(el.getAttribute("title"));
			elemento.setGroup(el.getAttribute("des_group"));
			elemento.setLabel(el.getAttribute("label_value"));
			elemento.setStatus(Integer.parseInt(el.getAttribute("status")));
			return elemento;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	
	/**
	 * Returns the text of the first descendant element named tagName, or null when there is none.
	 * That element must have a child node, because its first child's value is read directly.
	 */
	private String getTextValue(Element ele, String tagName) {
		String textVal = null;
		NodeList nl = ele.getElementsByTagName(tagName);
		if(nl != null && nl.getLength() > 0) {
			Element el = (Element)nl.item(0);
			textVal = el.getFirstChild().getNodeValue();
		}

		return textVal;
	}
	
	/**
	 * Returns true only when the reply contains "in corso". A blank reply (null), any other text,
	 * or an exception, whose stack trace is printed, gives false.
	 */
	public boolean letocronoRestrart()
	{
		try
		{
			String response = getData("http://"+this.serverAddress.getHostAddress() 
					+ ":"+this.port+"/command=restart_server");
			if (response != null && response.contains("in corso"))
			{
				return true;
			}
			else
				return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Applies the same "in corso" check and the same failure handling as letocronoRestrart, using
	 * the stop_server command.
	 */
	public boolean letocronoStop()
	{
		try
		{
			String response = getData("http://"+this.serverAddress.getHostAddress() 
					+ ":"+this.port+"/command=stop_server");
			if (response != null && response.contains("in corso"))
			{
				return true;
			}
			else
				return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
}
