// Stand-in for MediaPipe Tasks (not served): called members only.
package com.google.mediapipe.tasks.core;

public class BaseOptions
{
   private final String mModelAssetPath;

   private BaseOptions(String modelAssetPath)
   {
      mModelAssetPath = modelAssetPath;
   }

   public String modelAssetPath()
   {
      return mModelAssetPath;
   }

   public static Builder builder()
   {
      return new Builder();
   }

   public static class Builder
   {
      private String mModelAssetPath;

      public Builder setModelAssetPath(String path)
      {
         mModelAssetPath = path;
         return this;
      }

      /**
       * Builds unchecked; MediaPipe throws unless exactly one model asset is set.
       */
      public BaseOptions build()
      {
         return new BaseOptions(mModelAssetPath);
      }
   }
}
