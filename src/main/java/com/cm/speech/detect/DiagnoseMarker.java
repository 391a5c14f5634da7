/*
 * Empty marker type; AsrDoctor only stores the instance it is given.
 */
package com.cm.speech.detect;

public interface DiagnoseMarker {
}
