/*
 * Builds an Asterisk dialplan context in memory from four configuration lines and prints its
 * string form; a failing add raises SMMException, which is printed.
 */
package test;

import com.muscariello.smm.SMMException;

import it.seltevo.asterisk.config.AsteriskContext;

public class AstContextTest {

	public static void main(String[] args) {
		AsteriskContext ac = new AsteriskContext("extensions.conf","contestoprova");
		try{
		ac.add("exten = s,n,Dial(SIP/devuser,60,rt)");
		ac.add("exten = s,n,Hangup()");
		ac.add("include =  default");
		ac.add("exten = s,1,NoOp(ciao)");
	
		System.out.println(ac);
		} catch(SMMException sex){
			sex.printStackTrace();
		}

	}

}
