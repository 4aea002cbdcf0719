package it.seltevo.lats.icms;

/**
 *	ICMS Object.
 * 
 * E' un estensione definita sulla base del ICMSMananger per l'integrazione con
 * oggetti esterni. La classe implementa dei metodi che consentono all'ICMS
 * manager di referenziare un oggetto.
 * 
 *  In particolare.
 *  Poiche il dettaglio di un oggetto  {@link  ICMSInstance },
 *  componeneti la configurazione di un'altro oggetto {@link  ICMSInstance } è
 *  possibile che la pui o meno grande indipendenza tra questi, consente consensualmente
 *  la cancellazione di una istanza.
 * 
 *  La rimozione degli oggetti ed i vincoli di integrità sono stabiliti
 *  dalle regole definite da DeletionListenr i quali sono configurabili sulla
 * implemtazione.
 * 
 * 
 */
public interface ICMSObject 
{
	/**
	 * As a string, this is matched against stored configuration values to find the instances that
	 * reference this object when it is being deleted.
	 */
	public String getICMSIdentifier();	
	public String getICMSDescription();	
}
