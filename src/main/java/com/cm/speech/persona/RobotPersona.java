/*
 * Persona for the "robot" key, keeping BasePersona's false defaults.
 */
package com.cm.speech.persona;

public class RobotPersona extends BasePersona {

}
