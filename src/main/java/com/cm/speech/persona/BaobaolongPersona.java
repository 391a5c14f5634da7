/*
 * Persona for the "baobaolong" key, keeping every BasePersona default.
 */
package com.cm.speech.persona;

public class BaobaolongPersona extends BasePersona {

}
