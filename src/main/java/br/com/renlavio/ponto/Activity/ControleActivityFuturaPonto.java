package br.com.renlavio.ponto.Activity;

import futura.android.controle.ControleActivity;

/**
 * The time-clock app's screen object store.
 */
public class ControleActivityFuturaPonto extends ControleActivity
{
}
