/*
 * Contract for the two flags each persona reports: active and upload mode.
 */
package com.cm.speech.persona;

public interface Persona {
    boolean isActive();

    boolean isUploadMode();
}
