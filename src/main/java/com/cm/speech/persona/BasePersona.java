/*
 * Default persona answering false to both flags; subclasses override selectively.
 */
package com.cm.speech.persona;

public class BasePersona implements Persona {

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean isUploadMode() {
		return false;
	}

}
