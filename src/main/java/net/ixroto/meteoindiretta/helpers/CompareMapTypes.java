/*
 * Orders MapsPerDay by day: removing the dashes from a yyyy-MM-dd string gives an eight-digit
 * number whose numeric order matches calendar order.
 */
package net.ixroto.meteoindiretta.helpers;

import java.util.Comparator;

import net.ixroto.meteoindiretta.data.MapsPerDay;

public class CompareMapTypes implements Comparator<MapsPerDay>{

	@Override
	public int compare(MapsPerDay arg0, MapsPerDay arg1) {	
		int d0 = Integer.parseInt(arg0.get_day().replace("-", ""));
		int d1 = Integer.parseInt(arg1.get_day().replace("-", ""));
		return d0 > d1 ? 1 : (d0 == d1 ? 0 : -1);
	}
}
