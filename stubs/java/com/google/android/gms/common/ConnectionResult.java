// Stand-in for Google Play services (not on these machines): called members only.
package com.google.android.gms.common;

public class ConnectionResult
{
   public static final int SUCCESS = 0;
}
