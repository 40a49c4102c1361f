package br.com.renlavio.ponto.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.Token.TokenView;

/**
 * Welcome of a device not yet activated: what the app needs (the activation token) and the way
 * to enter it.
 */
public class FirstTimeUserActivity extends AppCompatActivity
{
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_first_time_user);
      findViewById(R.id.FirstTimeUser_BtnAtivar).setOnClickListener(v ->
      {
         startActivity(new Intent(this, TokenView.class));
         finish();
      });
   }
}
