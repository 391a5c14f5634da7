/*
 * Persona for the "xiaoya" key that reports active; upload mode stays false.
 */
package com.cm.speech.persona;

public class XiaoyaPersona extends BasePersona {
	
	public XiaoyaPersona(){
	}
	@Override
	public boolean isActive() {
		return true;
	}

}
