/*
 * Supplies the routing methods of one type: lookup by id, the full list, the handled method class,
 * the type id and a name.
 */
package it.seltevo.lats;

import java.util.List;

public interface  RoutingMethodSource {
	
		public RoutingMethod getRoutingMethodById(Integer id); 
		public Class<?>  getRoutingHandledRoutingMethod();
		public Integer getRoutingMethodTypeIdentifier();
		public List<RoutingMethod> getAvailableMethods();
		public String getMethodName();

}
