/*
 * Manages the system time zone and clock through files and external commands. The constructor
 * loads zone names from a classpath resource, one per line, and falls back to the JVM's sorted
 * zone IDs when loading fails or yields at most one entry. setZone checks that the name resolves
 * inside zonedir, then writes the name into timezoneFile and copies that zone file's bytes over
 * localtimeFile. getCurrentZone reads the first line of timezoneFile back. setDateTime sets the
 * clock from Unix seconds with /bin/date, then starts /sbin/hwclock.
 */
package it.seltevo.lats.utils;

import com.muscariello.smm.SMMException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class TimezoneManager {
	private List<String> zones;
	private String localtimeFile;
	private String timezoneFile;
	private String zonedir;
	
	public TimezoneManager(String zonelistFile, String localtimeFile, String timezoneFile, String zonedir) throws Exception
	{
		try
		{
			// getSystemResource returns null for a missing resource, making toURI throw
			// NullPointerException, and File(URI) rejects non-file URIs such as entries inside a
			// jar; both are swallowed by the empty catch and lead to the fallback below.
			URI uri = ClassLoader.getSystemResource(zonelistFile).toURI();
			if (uri != null)
			{
				BufferedReader fr = new BufferedReader(new FileReader(new File(uri)));
				String read = null;
				zones = new ArrayList<String>();
				while ((read = fr.readLine()) != null)
				{
					zones.add(read);
				}
				fr.close();
			}
		}
		catch (Exception e)
		{
			
		}
		// The resource list keeps file order, while the fallback list is sorted alphabetically.
		if (zones == null || zones.size() <= 1)
		{
			zones = new ArrayList<String>();
			for (String s : TimeZone.getAvailableIDs())
			{
				zones.add(s);
			}
			Collections.sort(zones);
		}
		this.localtimeFile = localtimeFile;
		this.timezoneFile = timezoneFile;
		this.zonedir = zonedir;
	}

	public List<String> getZones() {
		return zones;
	}
	
	public void setZone(String newzone) throws SMMException
	{
		File f = new File(timezoneFile);
		// newzone is a path relative to zonedir, e.g. "Europe/Rome" gives zonedir/Europe/Rome.
		File fzone = new File(zonedir+"/"+newzone);
		
		// With zonedir "/usr/share/zoneinfo", the name "../x" normalizes to /usr/share/x, which
		// lies outside the base and is rejected, as is an empty name, which resolves to the base
		// itself.
		if (isInZoneDir(fzone) && fzone.exists())
		{
			BufferedWriter fw = null;
			FileInputStream fin = null;
			FileOutputStream fout = null;
			try
			{
				// An error in either write is thrown, so the caller knows the zone was not set.
				fw = new BufferedWriter(new FileWriter(f));
				fw.write(newzone+"\n");
				fw.close();
				
				fin = new FileInputStream(fzone);
				fout = new FileOutputStream(new File(localtimeFile));
				byte[] data = new byte[(int) fzone.length()];
				fin.read(data);
				fout.write(data);
				fin.close();
				fout.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				throw new SMMException("Cannot set timezone '"+newzone+"': "+ex.getMessage());
			}
			finally
			{
				if (fw != null)
				{
					try {fw.close();} catch (IOException e) {}
				}
				if (fin != null)
				{
					try {fin.close();} catch (IOException e) {}
				}
				if (fout != null)
				{
					try {fout.close();} catch (IOException e) {}
				}
			}
		}
		else
			throw new SMMException("Invalid Timezone '"+newzone+"'");
	}
	
	private boolean isInZoneDir(File fzone)
	{
		// toPath drops the trailing slash, and startsWith compares whole path elements, so
		// "/zones2/x" does not count as being under "/zones".
		java.nio.file.Path base = new File(zonedir+"/").getAbsoluteFile().toPath().normalize();
		java.nio.file.Path target = fzone.getAbsoluteFile().toPath().normalize();
		return target.startsWith(base) && !target.equals(base);
	}
	
	/**
	 * Returns "" when the file is missing or a read fails, null when the file is empty, and
	 * otherwise its first line. The close in the finally block repeats the one in try, which
	 * BufferedReader tolerates.
	 */
	public String getCurrentZone()
	{
		File f = new File(timezoneFile);
		if (f.exists())
		{
			BufferedReader fr = null;
			try
			{
				fr = new BufferedReader(new FileReader(f));
				String rv = fr.readLine();
				fr.close();
				return rv;
			}
			catch (Exception ex)
			{
				
			}
			finally
			{
				if (fr != null)
				{
					try {fr.close();} catch (IOException e) {}
				}
			}
		}
		return "";
	}
	
	/**
	 * The timestamp is in seconds since the epoch. The date command's stdout is drained before its
	 * stderr, and hwclock is started without waiting for it, so true means both processes were
	 * launched, not that they succeeded. Only IOException is caught, so a null timestamp throws.
	 */
	public boolean setDateTime(Integer timestamp)
	{
		try
		{
			System.out.println("SettingDateTime -s \"@"+timestamp.intValue()+"\"");
			ProcessBuilder pb = new ProcessBuilder("/bin/date","-s @"+timestamp.intValue());
			Process p = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null)
			{
				System.out.println("s: "+line);
			}
			System.out.println("Error: ");
			br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			line = null;
			while ((line = br.readLine()) != null)
			{
				System.out.println("s: "+line);
			}
			
			
			ProcessBuilder pd = new ProcessBuilder("/sbin/hwclock","--systohc");
			pd.start();
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public Integer getDateTime()
	{
		// Dividing milliseconds by 1000 already truncates, e.g. 1500 ms gives 1 s, and the cast
		// keeps the result in int range.
		return new Integer((int)Math.floor(System.currentTimeMillis() / 1000));
	}
}
