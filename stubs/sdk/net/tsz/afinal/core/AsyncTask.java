/*
 * Small own replacement for afinal's net.tsz.afinal.core.AsyncTask (afinal is not served anywhere).
 * It hands everything on to android.os.AsyncTask: onPreExecute, doInBackground, onProgressUpdate,
 * onPostExecute, onCancelled, publishProgress, isCancelled, cancel and executeOnExecutor.
 */
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
