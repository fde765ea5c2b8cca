package com.belsatro.util.validation;

/**
 * Diese Cleaner-Klasse dient dem vereinheitlichen der Schreibweise von Text-Variablen in Groß- bzw. Kleinschreibung.<br/>
 * <b>Beispiel für Konfiguration:</b> <br/>
 * &lt;varDesc active="y" xsi:type="caseCleanerDesc"&gt; <br/>
 * &nbsp;&lt;cleaner type="UPPERCASE"&gt; <br/>
 * &nbsp;&lt;/cleaner &gt; <br/>
 * &lt;/varDesc&gt;
 */
public class CaseCleaner implements Cleaner {
	
	// Konfigurationskonstanten
	public final static int	LOWERCASE		= 0;
	public final static int	UPPERCASE		= 1;
	public final static int FIRST_UPPERCASE	= 2;
	
	// Instanzvariablen
	private int m_type;
	
	/**
	 * Konstruktor
	 */
	CaseCleaner()
	{
		// Delegates with null, so m_type stays -1 and cleanup returns every value unchanged.
		this(null);
	}
	
	/**
	 * Konstruktor mit Uebergabe des Typs als Zeichenkette
	 * @param type konfigurierter Typ, in dem die Zeichenkette entsprechend
	 * in den benötigten Integer-Wert umgesetzt wird. Wenn der String ungültig ist,
	 * wird der Wert bei der Bereinigung unverändert zurückgegeben.
	 */
	CaseCleaner(String type)
	{
		// -1 matches no case in cleanup; an unknown or null type string leaves values untouched.
		m_type = -1;
		if (type != null) {
			if ("FIRST_UPPERCASE".equalsIgnoreCase(type)) {
				m_type = FIRST_UPPERCASE;
			} else if ("LOWERCASE".equalsIgnoreCase(type)) {
				m_type = LOWERCASE;
			} else if ("UPPERCASE".equalsIgnoreCase(type)) {
				m_type = UPPERCASE;
			}
		}
	}
	
	/**
	 * Hier konkrete Bereinigung vornehmen
	 * @param value zu bereinigender Wert
	 * @return bereingter Wert
	 */
	public String cleanup(String value) {
		String tmp_value = value;
		// Empty strings are skipped, which also keeps substring(0, 1) in FIRST_UPPERCASE from
		// failing.
		if (tmp_value != null && !tmp_value.equals("")) {
			switch (m_type) {
			case LOWERCASE:
				tmp_value = tmp_value.toLowerCase();
				break;

			case UPPERCASE:
				tmp_value = tmp_value.toUpperCase();
				break;

			// Only the first character is raised; the rest is lowered, so "mÜLLER" becomes
			// "Müller".
			case FIRST_UPPERCASE:
				tmp_value = tmp_value.toLowerCase();
				tmp_value = new StringBuffer()
								.append(tmp_value.substring(0, 1).toUpperCase())
								.append(tmp_value.substring(1).toLowerCase())
								.toString();
				break;
			}
		}
		return tmp_value;
	}

}
