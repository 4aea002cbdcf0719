/*
 * Polls a remote command server every two seconds, without end, and prints each element's name,
 * id, status and current value followed by its label. The host comes from the letocrono.host
 * system property with a fixed default, and the port is 8081. Any exception, an interrupted sleep
 * included, ends the loop.
 */
package test;

import it.seltevo.letocrono.LetocronoCommandClient;
import it.seltevo.letocrono.LetocronoElement;

import java.net.Inet4Address;
import java.util.List;

public class LetocronoTest {

	public static void main(String[] args) {
		try{
			
			LetocronoCommandClient client = new LetocronoCommandClient(Inet4Address.getByName(System.getProperty("letocrono.host", "192.168.101.16")),8081);
			while(true){
				Thread.sleep(2000);
				System.out.println("-----------------------------------\n\n\n");
				List<LetocronoElement> lem = client.getElementsStatus();
				for(LetocronoElement el: lem){
					System.out.println(el.getElementName()+" ("+el.getElementId()+") "+el.getStatus()+" -> "+el.getCurrentValue()+el.getLabel());
				}
			}
			
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}

}
