/*
 * Persona for empty or unrecognised keys, keeping BasePersona's false defaults.
 */
package com.cm.speech.persona;

public class XiaobaoPersona extends BasePersona {

}
