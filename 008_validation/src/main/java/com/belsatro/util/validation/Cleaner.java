package com.belsatro.util.validation;

/**
 * Allgemeines Interface, das alle Cleanup-Implementationen implementieren m&uuml;ssen
 */
public interface Cleaner
{
	/**
	 * Hier konkrete Bereinigung vornehmen
	 * @param value zu bereinigender Wert
	 * @return bereingter Wert
	 */
	public String cleanup(String value);
}
