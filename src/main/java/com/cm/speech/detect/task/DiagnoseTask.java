/*
 * A Callable producing a DetectStatus that can also release its resources.
 */
package com.cm.speech.detect.task;

import com.cm.speech.detect.DetectStatus;

import java.util.concurrent.Callable;

public interface DiagnoseTask extends Callable<DetectStatus> {

     void release();
}
