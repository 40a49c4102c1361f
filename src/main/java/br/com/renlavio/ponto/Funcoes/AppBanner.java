/*
 * Adds a red band to a screen while the app is a development build, and does nothing otherwise.
 * exibirBannerDev places a TextView in the activity's content frame, and its fixed id keeps
 * repeated calls from adding a second band.
 */
package br.com.renlavio.ponto.Funcoes;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.renlavio.ponto.R;

import futura.android.application.br.MobileApp;

/**
 * Marks a screen of the app running against a development server: a red band over the content.
 */
public class AppBanner
{
   public static void exibirBannerDev(Activity pActivity)
   {
      if (!MobileApp.getInstance().isDevBuild())
         return;
      ViewGroup content = pActivity.findViewById(android.R.id.content);
      // The id lookup makes the call safe to repeat, for example from both onCreate and onResume.
      if (content == null || content.findViewById(R.id.app_banner_dev) != null)
         return;

      TextView banner = new TextView(pActivity);
      banner.setId(R.id.app_banner_dev);
      banner.setText(R.string.banner_dev);
      banner.setTextColor(Color.WHITE);
      // The top byte CC is the alpha, so the band is partly see-through over the content beneath.
      banner.setBackgroundColor(0xCCC62828);
      banner.setGravity(Gravity.CENTER);
      // The content view is a FrameLayout, so these params pin the band full-width to the bottom
      // edge.
      content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
   }
}
