/*
 * Collects app-wide static values: intent action strings, Italian day and month names, wind speed
 * thresholds, negative error codes, cache and location mode numbers, receiver tags and alarm
 * intervals.
 */
package net.ixroto.meteoindiretta.data;

public class C
{
	/**
	 * Being final and false, DEBUG is a compile-time constant, so the Java compiler drops any
	 * block guarded by it.
	 */
	public static final boolean DEBUG = false;
	public static final String TAG = "Meteo In Diretta";
	
	//Parametri di default per il sistema
	public static String default_lang = "en";


	/**
	 * Every action shares the package prefix. Only GET_FAVS, GET_NEWS, GET_RADARS, GET_RADARS_LIST
	 * and GET_TERREMOTI are final, so the others can be reassigned at run time, and every reader
	 * then sees the new value.
	 */
	public static String ACTION = "net.ixroto.meteoindiretta.ACTION";			
	public static String GET_OVERVIEW_ITA = "net.ixroto.meteoindiretta.GET_OVERVIEW_ITA";
	public static String GET_OVERVIEW_REGION = "net.ixroto.meteoindiretta.GET_OVERVIEW_REGION";
	public static String GET_NEARBY_COM = "net.ixroto.meteoindiretta.GET_NEARBY_COM";
	public static String GET_WEEK_OVERVIEW = "net.ixroto.meteoindiretta.GET_WEEK_OVERVIEW";
	public static String GET_COMUNE = "net.ixroto.meteoindiretta.GET_COMUNE";
	public static String GET_DAY_DETAILS = "net.ixroto.meteoindiretta.GET_DAY_DETAILS";
	public static String GET_NEARBY_METEO = "net.ixroto.meteoindiretta.GET_NEARBY_METEO";
	public static final String GET_FAVS = "net.ixroto.meteoindiretta.GET_FAVS";
	public static String GET_WEBCAM = "net.ixroto.meteoindiretta.GET_WEBCAM";
	public static String GET_SATELLITI = "net.ixroto.meteoindiretta.GET_SATELLITI";
	public static final String GET_NEWS = "net.ixroto.meteoindiretta.GET_NEWS";
	public static final String GET_RADARS = "net.ixroto.meteoindiretta.GET_RADARS";
	public static final String GET_RADARS_LIST = "net.ixroto.meteoindiretta.GET_RADARS_LIST";
	public static final String GET_TERREMOTI = "net.ixroto.meteoindiretta.GET_TERREMOTI";
	public static String GET_MAP_TYPES = "net.ixroto.meteoindiretta.GET_MAP_TYPES";
	public static String GET_MAPS = "net.ixroto.meteoindiretta.GET_MAPS";
	
	/**
	 * Index 0 is Sunday and 6 is Saturday.
	 */
	public static String week[] = {"Domenica", "Lunedì", "Martedì",
		"Mercoledì", "Giovedì", "Venerdì", "Sabato"};
	
	/**
	 * Index 0 is January and 11 is December.
	 */
	public static  String year[] = {"Gennaio", "Febbraio", "Marzo",
		"Aprile", "Maggio", "Giugno", "Luglio", "Agosto",
		"Settembre", "Ottobre", "Novembre", "Dicembre"};
	
	public static boolean ALPHA = false;
	
	//wind speed parameters
	public static int VIB_1 = 10;
	/**
	 * The three thresholds rise 10, 24, 36.
	 */
	public static int VIB_2 = 24;
	public static int VIB_3 = 36;
	
	//error codes
	public static int COMMON_IOERROR 	= -20;
	/**
	 * Error codes -20, -21 and -200 are distinct and negative.
	 */
	public static int COMMON_TIMEOUT 	= -21;
	
	public static int COMMON_NOCONNECTION = -200;
	
	//tipo di cache da utilizzare durante la richiesta per il processo di caching dei dati
	public static int MODE_HARD_CACHABLE	=  0;
	public static int MODE_SOFT_CACHABLE	=  1;
	public static int MODE_NON_CACHABLE		= -1;
	
	//costanti per i receiver (per determinare il tipo di aggiornamento da fare)
	public static String REC_UPDATE_POSITION_HIGH = "UPDATEPOSITIONH";
	public static String REC_UPDATE_POSITION_LOW  = "UPDATEPOSITIONL";
	public static String REC_REFRESH  = "REFRESH";
	public static String REC_PUSH     = "GCMSERVICE";
	public static String REC_CHANGE_HA = "CHANGEHA";

	//costanti per l'alarmmanager
	public static long LAcheckInterval = 1000*60*60;
	/**
	 * 1000*60*5 is 300,000 ms, five minutes, against 3,600,000 ms, one hour, above. Both products
	 * are computed in int before widening to long, and both fit in an int.
	 */
	public static long HAcheckInterval = 1000*60*5;
	

	//costanti per definire la location aggiornata
	public static int MODE_LOC_HA = 0;
	/**
	 * These reuse 0 and -1, the same values as MODE_HARD_CACHABLE and MODE_NON_CACHABLE, so the
	 * number alone does not say which group it belongs to.
	 */
	public static int MODE_LOC_LA = -1;
}
