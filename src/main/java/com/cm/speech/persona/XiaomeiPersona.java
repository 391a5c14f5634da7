/*
 * Persona for the "xiaomei" key, keeping BasePersona's false defaults.
 */
package com.cm.speech.persona;

public class XiaomeiPersona extends BasePersona {

}
