/*
 * One entry of a line priority group. It places a telephony line, given by id or as a loaded
 * TelephonyLine, in set setid with priority prio, and entries sort by ascending prio.
 */
package it.seltevo.lats.models;

import com.muscariello.smm.annotations.ExternalReference;
import com.muscariello.smm.annotations.ExternalReferenceType;
import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.Model;

@Model(map="routingset",name="Gruppo Priorità Linee")
public class LineRoutingSetElement implements Comparable  
{
	@Field(attributes=FieldAttribute.PRIMARY_KEY)
	private Integer id;
	
	@Field
	private Integer setid;

	@Field
	private Integer prio;
	
	/**
	 * Marked BLOCK_DELETION, unlike the cascade references in the other models.
	 */
	@Field
	@ExternalReference(externalObject=TelephonyLine.class,type=ExternalReferenceType.BLOCK_DELETION)
	private Integer line;
	
	private TelephonyLine lineObj;
	
	public TelephonyLine getLineObj() {
		return lineObj;
	}

	public void setLineObj(TelephonyLine lineObj) {
		this.lineObj = lineObj;
	}

	public String toString()
	{
		return (lineObj != null)?lineObj.getName():line.toString(); 
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSetid() {
		return setid;
	}

	public void setSetid(Integer setid) {
		this.setid = setid;
	}

	public Integer getPrio() 
	{
		return prio;
	}

	public void setPrio(Integer prio) 
	{
		this.prio = prio;
	}

	/**
	 * The loaded line object's id wins over the stored id. setLine() clears the object, so a newly
	 * set id is the one returned.
	 */
	public Integer getLine() 
	{
		if(lineObj!=null)
			return lineObj.getId();
		else
			return line;
	}

	public void setLine(Integer line)
	{
		if(lineObj!=null)
			lineObj=null;
		
		this.line = line;
	}

	/**
	 * Sorts by ascending prio, so 1 comes before 2. A non-element gives 100, and a null prio
	 * throws.
	 */
	public int compareTo(Object o)
	{
		int ret = 100;
		if(o instanceof LineRoutingSetElement)
		{
			LineRoutingSetElement lrt = (LineRoutingSetElement)o;
			ret = this.getPrio().compareTo(lrt.getPrio());
		}
		return ret;
	}
}
