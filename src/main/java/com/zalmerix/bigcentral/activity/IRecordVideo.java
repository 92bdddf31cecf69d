/*
 * Contract for a component that can open a video recorder.
 */
package com.zalmerix.bigcentral.activity;

public interface IRecordVideo
{

  public void openVideoRecorder();

}
