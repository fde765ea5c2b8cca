package com.belsatro.util.validation;

import java.util.List;

/**
 * Allgemeines Interface, das alle Validator-Implementationen implementieren m&uuml;ssen
 */
public interface Validator
{
	/**
	 * Hier konkrete Pr&uuml;fung vornehmen
	 * @param value zu pr&uuml;fender Wert
	 * @return null, wenn der Wert g&uuml;ltig ist, sonst eine Liste mit Fehlertexten (als String)
	 */
	public List validate(String value);
}
