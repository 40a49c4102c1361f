// Stand-in for Google Mobile Vision (needs Play services): an image to detect on, as a bitmap or
// as NV21 camera data. Called members only.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame
{
   public static class Metadata
   {
      private int mWidth;
      private int mHeight;
      private int mRotation;

      public int getWidth()
      {
         return mWidth;
      }

      public int getHeight()
      {
         return mHeight;
      }

      public int getRotation()
      {
         return mRotation;
      }
   }

   private final Metadata mMetadata = new Metadata();
   private Bitmap mBitmap;
   private ByteBuffer mData;

   public Metadata getMetadata()
   {
      return mMetadata;
   }

   public Bitmap getBitmap()
   {
      return mBitmap;
   }

   /** The luminance bytes, one per pixel (the Y plane of NV21 data). */
   public ByteBuffer getGrayscaleImageData()
   {
      if (mData != null)
         return mData;
      int w = mBitmap.getWidth(), h = mBitmap.getHeight();
      int[] px = new int[w * h];
      mBitmap.getPixels(px, 0, w, 0, 0, w, h);
      byte[] y = new byte[w * h * 3 / 2];
      for (int i = 0; i < px.length; i++)
         y[i] = (byte) ((299 * ((px[i] >> 16) & 0xFF) + 587 * ((px[i] >> 8) & 0xFF) + 114 * (px[i] & 0xFF)) / 1000);
      for (int i = px.length; i < y.length; i++)
         y[i] = (byte) 128;
      mData = ByteBuffer.wrap(y);
      return mData;
   }

   public static class Builder
   {
      private final Frame mFrame = new Frame();

      public Builder setBitmap(Bitmap bitmap)
      {
         mFrame.mBitmap = bitmap;
         mFrame.mMetadata.mWidth = bitmap.getWidth();
         mFrame.mMetadata.mHeight = bitmap.getHeight();
         return this;
      }

      /** NV21 camera data of that size. */
      public Builder setImageData(ByteBuffer data, int width, int height, int format)
      {
         mFrame.mData = data;
         mFrame.mMetadata.mWidth = width;
         mFrame.mMetadata.mHeight = height;
         return this;
      }

      public Builder setRotation(int rotation)
      {
         mFrame.mMetadata.mRotation = rotation;
         return this;
      }

      public Frame build()
      {
         return mFrame;
      }
   }
}
