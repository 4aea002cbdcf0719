package it.seltevo.lats.icms;

import java.util.List;

/**
 * 
 * Elemento che consente di resolvere un elemento istanza esterna , per
 * le esigenze della definizioni di configurazioni di istanze ICMS.
 *
 * E' un estensione definita sulla base del ICMSMananger per l'integrazione con
 * oggetti esterni correlandoli ad un tipo (di configurazione).
 * 
 */
public interface ICMSObjectResolver<TYPE>
{

	/** 
	 *  recupera tutti gli oggetti 
	 */
	public List<TYPE> getAllObjects();
	
	/**
	 * recupera un singolo oggetto.
	 */
	public TYPE getObject( Object id );
	
	/**
	 * Identificatore del tipo di oggetti che implementa l'
	 * espansione di tipi di ICMS;
	 *  
	 */
	public Integer getObjectTypeIdentifier();
	
	
	
	
	/**
	 * La classe dell'elemento del tipo
	 * elelemento di listate. Da usare per inoltro del dettaglio
	 * al client
	 * esempio {class java.util.arrayList}
	 */
	public Class<TYPE> getObjectType();
	
	
	
}
