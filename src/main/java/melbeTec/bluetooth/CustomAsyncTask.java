package melbeTec.bluetooth;

/**
 * The printing screens' name for melbeTec.utils.CustomAsyncTask.
 */
public class CustomAsyncTask extends melbeTec.utils.CustomAsyncTask
{
}
