// Stand-in for MediaPipe Tasks (not served): the faces found in one image.
package com.google.mediapipe.tasks.vision.facedetector;

import com.google.mediapipe.tasks.components.containers.Detection;

import java.util.List;

public class FaceDetectorResult
{
   private final List<Detection> mDetections;

   FaceDetectorResult(List<Detection> detections)
   {
      mDetections = detections;
   }

   public List<Detection> detections()
   {
      return mDetections;
   }
}
