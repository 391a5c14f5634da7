/*
 * Persona for the "yst" key, keeping BasePersona's false defaults.
 */
package com.cm.speech.persona;

public class YstPersona extends BasePersona {

}
