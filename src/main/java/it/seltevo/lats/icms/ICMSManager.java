package it.seltevo.lats.icms;

import com.muscariello.smm.DeletionException;
import com.muscariello.smm.SMMException;
import com.muscariello.smm.SMMValidationException;
import com.muscariello.smm.warn.WarningOutputWriter;

import java.util.List;

/** 
 *	ICMS Manager Interface
 * 
 * Dichiara
 * -- caricamento di una nuova istanza di ICMS
 * -- salvelassimento di una nuova istanza di ICMS
 * -- cancellazione di una istanza di icms
 * -- registrazione di una nuova istanza di ICMS
 *    all'interno del registro.
 * -- Lookup di una istanza di ICMS registrata con un dato Tpe ID
 * -- Ottenere la lista completa degli ICMS    
 * 
 * 
 * 
 */
public interface ICMSManager 
{
	public void registerICMS( ICMS x );
	/**
	 * The default implementation returns null when no instance is archived under this id, and
	 * throws SMMException when its ICMS type is not registered.
	 */
	public ICMSInstance loadICMSInstance( Integer id ) throws SMMException;
	public void saveICMSInstance( ICMSInstance x ) throws SMMException, SMMValidationException, DeletionException;
	public void deleteICMSInstance( ICMSInstance x ) throws SMMException, SMMValidationException, DeletionException;
	public void deleteICMSInstanceById( Integer id ) throws SMMException, SMMValidationException, DeletionException;
	public ICMS registryLookup( Integer typeid );
	public List<ICMS> getAll();
	/**
	 * Returns the registered types matching either flag; with both false the list is empty, and
	 * getAll() lists every registered type.
	 */
	public List<ICMS> getAll( boolean dialplanable, boolean incomingable );
	public List<ICMS> getIcomingable();
	public List<ICMS> getDialplanable();
	public void setWarningOutputWriter( WarningOutputWriter ow );
	public WarningOutputWriter getWarningOutputWriter();
	public boolean getWarnOutEnabled();
	public void setWarnOutEnable( boolean mode );
	
	
}
