package com.talrano.hbosdk;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StringManager 
{
	//Static Members	
	private static Map<String, String> strings = getStrings();
	/**
	 * Read once at class load, so a later change of the default locale is not picked up.
	 */
	private static String lang = getLanguage();	
    
    //Static Methods
	private static Map<String, String> getStrings()
	{
		Map<String, String> s = new HashMap();
		
		s.put("EN_NETWORK_ERROR", "Connection error");
		s.put("ES_NETWORK_ERROR", "Error de conexión");
		s.put("PT_NETWORK_ERROR", "Erro de conexão");
		
		s.put("EN_NETWORK_ERROR_TITLE", "Your device can not connect to internet. Please check your connection and try again.");
		s.put("ES_NETWORK_ERROR_TITLE", "Su dispositivo no se puede conectar a internet. Por favor verifique su conexión e intente de nuevo.");
		s.put("PT_NETWORK_ERROR_TITLE", "O dispositivo não pode se conectar à internet. Por favor, verifique sua conexão e tente novamente.");
		
		return s;
	}
	
	private static String getLanguage()
	{
		return Locale.getDefault().getLanguage().toUpperCase();
	}
	
	public static String getString(Strings key)
	{
		// The key is the upper-cased language code, an underscore and the enum name. For example,
		// locale "es" gives "ES_NETWORK_ERROR". Only EN, ES and PT entries exist; other languages
		// get the EN entry.
		String value = strings.get(lang + "_" + key.name());
		return value != null ? value : strings.get("EN_" + key.name());
	}
	
	//Nested Enum
	public static enum Strings
	{
		NETWORK_ERROR,
		NETWORK_ERROR_TITLE,
	}
}
