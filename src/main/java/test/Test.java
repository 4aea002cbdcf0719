/*
 * Prints the three class-name forms of SMMDBConn, a String.format sample and the results of
 * GeneralModel's string-array deserialize and serialize helpers, then calls System.exit. The block
 * after it is a timing harness over a SQLite file: it reads all SimpleModel rows, inserts records
 * one by one and as a batch, and prints totals and per-record averages; a later part does the same
 * for the wide TModel. Any exception is printed.
 */
package test;

import com.muscariello.smm.SMMDBConn;

import it.seltevo.lats.models.GeneralModel;

import java.util.ArrayList;
import java.util.List;

import test.dao.SimpleModelDao;
import test.dao.TModelDao;
import test.model.SimpleModel;
import test.model.TModel;

public class Test {

	public static void main(String[] args) {
    	
    	System.out.println("Name: "+SMMDBConn.class.getName());
    	System.out.println("CanonicalName: "+SMMDBConn.class.getCanonicalName());
    	System.out.println("SimpleName: "+SMMDBConn.class.getSimpleName());
    	
    	System.out.println("Format test "+String.format("prova '%s' and %d", "appo",1));
    	
    	// Only the length of the resulting array is printed.
    	System.out.println("Deserializing test "+GeneralModel.stringArrayFieldDeserialize("ciao;gianni;comestai").length);
    	
    	System.out.println("Serializing test: "+GeneralModel.stringArrayFieldSerialize(new String[]{"ciao","gianni","comestai"}));
    	
    	System.exit(0);
    	
    	try {
    	SMMDBConn myconn =
    			new SMMDBConn("jdbc:sqlite:/home/devuser/memfs/testdb.sqlite",2);
    			
    			TModelDao tmdao = new TModelDao(TModel.class,myconn);
    			
    			SimpleModelDao smdao = new SimpleModelDao(SimpleModel.class,myconn);
    			
    	long x= System.currentTimeMillis();
    	List<SimpleModel> smodels = smdao.getAllElements();
    	long y = System.currentTimeMillis();
    	System.out.println("total time: "+(y-x));
    	// Averages divide elapsed milliseconds by the row count; with no rows the double division
    	// prints NaN or Infinity rather than failing.
    	System.out.println("Smodels size: "+smodels.size()+" avg marshall time: "+(y-x)/(double)smodels.size());
    	
    	
    	long x2=0;
    	long y2=0;
    	long x3=0;
    	long y3=0;
    	
    	x2=System.currentTimeMillis();
    	int numrecord = 10;
    	// Each record is saved, its id printed, then changed and saved again, so this timing
    	// covers two saves per record.
    	for(int i=0;i<numrecord;i++){
    		SimpleModel a = new SimpleModel();
    		a.setA1("prova");
    		a.setX(i);
    		smdao.save(a);
    		System.out.println("Id recuperato: "+a.getId());
    		a.setA1("prova2");
    		smdao.save(a);
    	}
    	y2=System.currentTimeMillis();
    	
    	x3=System.currentTimeMillis();
    	List<SimpleModel> tosave = new ArrayList<SimpleModel>();
    	for(int i=0;i<numrecord;i++){
    		SimpleModel a = new SimpleModel();
    		a.setA1("prova");
    		tosave.add(a);
    	}
    	// The batch of numrecord new models goes through the list overload of save in one call,
    	// for comparison with the loop above.
    	smdao.save(tosave);
    	y3=System.currentTimeMillis();
    	
    	// Example: 50 ms for 10 records prints an average of 5.0 ms; presize is the row count read
    	// before any insertion.
    	System.out.println("total time for single "+numrecord+" insertion "+(y2-x2)+"ms with presize: "+smodels.size()+
    			" avg: "+(float)(y2-x2)/(float)numrecord+"ms");
    	System.out.println("total time for massinsertion of "+numrecord+" "+(y3-x3)+" with presize: "+smodels.size()+
    			" avg: "+(float)(y3-x3)/(float)numrecord+"ms");
    	
    	System.exit(0);
    	
    	x= System.currentTimeMillis();
    	List<TModel> models = tmdao.getAllElements();
    	y = System.currentTimeMillis();
    	System.out.println("Tmodels size: "+models.size()+" avg marshall time: "+(y-x)/(double)models.size());
    	
    	
    	x2=System.currentTimeMillis();
    	for(int i=0;i<numrecord;i++){
    		// TModel gets all 25 string and 25 integer fields set, so each save carries a wide
    		// row.
    		TModel a = new TModel();
    		a.setA1("a");
    		a.setA2("a");
    		a.setA3("a");
    		a.setA4("a");
    		a.setA5("a");
    		a.setA6("a");
    		a.setA7("a");
    		a.setA8("a");
    		a.setA9("a");
    		a.setA10("a");
    		a.setA11("a");
    		a.setA12("a");
    		a.setA13("a");
    		a.setA14("a");
    		a.setA15("a");
    		a.setA16("a");
    		a.setA17("a");
    		a.setA18("a");
    		a.setA19("a");
    		a.setA20("a");
    		a.setA21("a");
    		a.setA22("a");
    		a.setA23("a");
    		a.setA24("a");
    		a.setA25("a");
    		a.setB1(1);
    		a.setB2(1);
    		a.setB3(1);
    		a.setB4(1);
    		a.setB5(1);
    		a.setB6(1);
    		a.setB7(1);
    		a.setB8(1);
    		a.setB9(1);
    		a.setB10(1);
    		a.setB11(1);
    		a.setB12(1);
    		a.setB13(1);
    		a.setB14(1);
    		a.setB15(1);
    		a.setB16(1);
    		a.setB17(1);
    		a.setB18(1);
    		a.setB19(1);
    		a.setB20(1);
    		a.setB21(1);
    		a.setB22(1);
    		a.setB23(1);
    		a.setB24(1);
    		a.setB25(1);
    		tmdao.save(a);
    	}
    	y2=System.currentTimeMillis();
    	
    	System.out.println("total time for single "+numrecord+" insertion "+(y2-x2)+"ms with presize: "+models.size()+
    			" avg: "+(float)(y2-x2)/(float)numrecord+"ms");
    	} catch(Exception ex){
    		ex.printStackTrace();
    	}
	}

}
