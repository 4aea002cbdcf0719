/*
 * Builds one merged key/value catalog from properties files or streams and resolves keys into
 * texts with numbered placeholders filled from arguments. The folder constructor prefers a
 * language-specific file per resource and falls back to a default file, and resources loaded later
 * overwrite keys loaded earlier. An unknown key resolves to the key itself, so callers get
 * displayable text instead of null.
 */
package it.seltevo.utils.catalog.impl;

import it.seltevo.utils.catalog.CatalogHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FSCatalogHandler implements CatalogHandler {
	private Properties catalog = null;
	
	
	public FSCatalogHandler(String catalogArchiveFolder,String[] resources, String language) {
		catalog = new Properties();
		for(String res: resources){
			File f = new File(catalogArchiveFolder+"/"+res+"."+language+".catalog");
			// fall back to the default catalog when the localized one is missing
			if(!f.exists() || !f.canRead()){
				f = new File(catalogArchiveFolder+"/"+res+".default.catalog");
			}	
			try (InputStream in = new FileInputStream(f)) {
				catalog.load(in);
			} catch (Exception e) {
				continue;
			};
		}
	}
	
	public FSCatalogHandler(InputStream[] resources) {
		catalog = new Properties();
		int i=0;
		// The streams are read but not closed here; i is the 0-based position reported when a load
		// fails.
		for(InputStream res: resources){
			try {
				catalog.load(res);
			} catch (IOException e) {
				System.err.println("Error loading resource "+i+ " in catalog handler");
				e.printStackTrace();
			}
			i++;
		}
	}
	
	@Override
	public String resolveCatalog(String resource, String... args) {
		if(!catalog.containsKey(resource))
		{
			return resource;
		}
		String resolved = catalog.getProperty(resource);
		
		// placeholders are {n} for a plain argument or {cn} for an argument resolved as catalog key (1-based)
		Pattern p = Pattern.compile("\\{(c{0,1}[0-9]+)\\}");
		Matcher m = p.matcher(resolved);
		String rematched = resolved;
		if(args == null || args.length <= 0)
			return resolved;
		
		while(m.find()){
			String match = m.group();
			
			String indexed = match.substring(1, match.length()-1);
			boolean docatalog = false;
			if(indexed.startsWith("c")){
				docatalog=true;
				indexed=indexed.substring(1);
			}
			try{
				int arrind = Integer.parseInt(indexed);
				// Indexes beyond the argument count keep their placeholder; index 0 fails on
				// args[-1] and is skipped by the catch.
				if(arrind>args.length)
					continue;
				// replaceAll swaps every occurrence of this placeholder at once, and
				// quoteReplacement keeps $ and \ in arguments literal; the nested lookup gets no
				// arguments, so its own placeholders stay unfilled.
				if(docatalog)
					rematched=rematched.replaceAll("\\{c"+arrind+"\\}",Matcher.quoteReplacement(resolveCatalog(args[arrind-1])));
				else
					rematched=rematched.replaceAll("\\{"+arrind+"\\}",Matcher.quoteReplacement(args[arrind-1]));
			} catch(Exception ex){
				continue;
			}
		}
			
		return rematched;
	}

}
