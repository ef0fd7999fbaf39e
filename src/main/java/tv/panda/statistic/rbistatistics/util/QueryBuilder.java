/*
 * Joins a map into a query string of key=value pairs separated by &, in the map's iteration order;
 * values are not encoded here, so callers must encode them first.
 */
package tv.panda.statistic.rbistatistics.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QueryBuilder {
	
	public static String toQueryString(HashMap vcMap) {
		StringBuffer queryString = new StringBuffer();
		Iterator iter = vcMap.entrySet().iterator();
		try {
			while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					queryString.append((String) entry.getKey()).append("=")
							.append(vcMap.get((String) entry.getKey())).append("&");
			}
			// Drops the trailing &, so for {a=1} the buffer "a=1&" becomes "a=1". With an empty
			// map this call throws, and the catch leads to an empty string being returned.
			queryString.deleteCharAt(queryString.length() - 1);
		} catch (Throwable e) {
			  e.printStackTrace();
		}
		return queryString.toString();
	}
}
