// Stand-in for MediaPipe Tasks (not served): called members only.
package com.google.mediapipe.tasks.vision.core;

public enum RunningMode
{
   IMAGE
}
