/*
 * Stores one value per file as a single line of text. The writers replace the whole file with the
 * row, or leave an empty file when the row is blank. The readers return only the first line,
 * giving "" for a blank line and null for a missing file. The typed write overloads turn
 * primitives into text with String.valueOf, and the typed readers parse that text back through the
 * wrapper constructors, so each value should be read with the same type it was written with.
 */
package it.seltevo.lats.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public class OneRowFileEditor {

	public static String readFile(String filename) throws Exception{
		return readFile(new File(filename));
	}
	public static void writeFile(String filename, String row) throws Exception{
		writeFile(new File(filename), row);
	}
	
	/**
	 * Returns null when the file does not exist, "" when it is empty or its first line is only
	 * whitespace, and otherwise the first line untrimmed; later lines are ignored. The finally
	 * block closes the reader even when readLine throws.
	 */
	public static String readFile(File file) throws Exception{
		if (file.exists())
		{
			BufferedReader br = null;
			try
			{
				br = new BufferedReader(new FileReader(file));
				String retval = br.readLine();
				if (retval == null || retval.trim().isEmpty())
					retval ="";
				return retval;
			}
			finally
			{
				if (br != null)
					br.close();
			}
			
		}
		return null;
	}
	
	public static void writeFile(File file, String row) throws Exception{
		FileOutputStream fw = null;
		try
		{
			// A null or whitespace-only row writes nothing and leaves an empty file, which
			// readFile then reports as "".
			if (row == null || row.trim().isEmpty())
			{
				if (file.exists())
					file.delete();
				file.createNewFile();
			}
			else
			{
				// append=false truncates the file, so writing "7" over "1234" leaves just "7";
				// getBytes uses the platform default charset.
				fw = new FileOutputStream(file, false);
				fw.write(row.getBytes());
			}
		}
		finally
		{
			if (fw != null)
				fw.close();
		}
	}
	
	public static void write(File f, int val) throws Exception
	{
		writeFile(f, String.valueOf(val));
	}
	public static void write(File f, long val) throws Exception
	{
		writeFile(f, String.valueOf(val));
	}
	public static void write(File f, boolean val) throws Exception
	{
		writeFile(f, String.valueOf(val));
	}
	public static void write(File f, float val) throws Exception
	{
		writeFile(f, String.valueOf(val));
	}
	public static void write(File f, double val) throws Exception
	{
		writeFile(f, String.valueOf(val));
	}
	
	public static Integer readInt(File f) throws Exception
	{
		String val = readFile(f);
		// A missing file gives null and a blank file gives "", and both make the Integer
		// constructor throw NumberFormatException, as do readLong's.
		return new Integer(val);
	}
	
	public static Boolean readBoolean(File f) throws Exception
	{
		String val = readFile(f);
		// Only "true", in any case, gives TRUE; any other text, a blank file or a missing file
		// (null) gives FALSE.
		return new Boolean(val);
	}
	
	public static Long readLong(File f) throws Exception
	{
		String val = readFile(f);
		return new Long(val);
	}
	
	public static Float readFloat(File f) throws Exception
	{
		String val = readFile(f);
		// Float and Double parsing throw NullPointerException for a missing file and
		// NumberFormatException for a blank one.
		return new Float(val);
	}
	
	public static Double readDouble(File f) throws Exception
	{
		String val = readFile(f);
		return new Double(val);
	}
	
	/**
	 * Null and missing files are ignored, and the boolean result of delete is not checked.
	 */
	public static void deleteFile(File f) throws Exception
	{
		if (f != null && f.exists())
		{
			f.delete();
		}
	}
	
	public static void deleteFile(String fname) throws Exception
	{
		deleteFile(new File(fname));
	}

}
