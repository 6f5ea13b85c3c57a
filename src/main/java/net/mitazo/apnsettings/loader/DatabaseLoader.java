/*
 * Rebuilds the record database on a background thread only when the installed version code is
 * greater than the stored one; otherwise it notifies the listener right away. load ignores calls
 * while a task is running, and the task reference is cleared when the task finishes or is
 * cancelled. On success the stored record count is cleared, the new version is saved so later
 * launches skip the rebuild, and the listener is notified. On failure a toast is shown, nothing is
 * saved, and the listener is not called.
 */
package net.mitazo.apnsettings.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tordanor.materialdesign.ads.AdUtils;
import net.mitazo.apnsettings.MainApplication;
import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.store.AppPreferences;

public class DatabaseLoader
{
    /**
     * Placeholder initial value for listener; the constructor overwrites it with whatever listener
     * is passed in.
     */
    private static LoadListener noOpListener = new LoadListener()
    {
        @Override
        public void onLoaded()
        {
            // no op
        }
    };

    private LoadListener listener = noOpListener;
    private LoadTask loadTask = null;
    private Context context = MainApplication.getAppContext();

    public DatabaseLoader(LoadListener listener)
    {
        this.listener = listener;
    }

    public void load()
    {
        int currentVersion;

        // A non-null task means a load is already in progress, so this call returns without
        // notifying its listener.
        if (loadTask != null)
        {
            return;
        }
        // Load the database only when the version code is newer than the stored one
        currentVersion = AdUtils.getVersionCode(context);
        // Example: stored version 5 and installed 6 starts a rebuild, while equal versions go
        // straight to onLoaded.
        if (currentVersion > com.tordanor.materialdesign.ads.AppPreferences.getInstance().getAppVersion())
        {
            loadTask = new LoadTask();
            loadTask.execute(currentVersion);
        }
        else
        {
            listener.onLoaded();
        }
    }

    private class LoadTask extends AsyncTask<Integer, Void, Boolean>
    {
        private Integer version;

        @Override
        protected Boolean doInBackground(Integer... params)
        {
            boolean result;

            // The version is kept so it can be saved once initialization succeeds.
            version = params[0];
            result = false;
            try
            {
                RecordDatabase.getInstance(context).initialize();
                result = true;
            }
            catch (Exception e)
            {
                // reported as a failed load in onPostExecute
            }
            return result;
        }

        @Override
        protected void onCancelled()
        {
            // Clearing the reference on cancel lets a later load start a new task.
            loadTask = null;
        }

        @Override
        protected void onPostExecute(Boolean loadResult)
        {
            onLoadFinished(loadResult);
        }

        protected void onLoadFinished(Boolean loadResult)
        {
            // Cleared first so a listener reacting to the result can call load again.
            loadTask = null;
            if (loadResult)
            {
                AppPreferences.getInstance().clearRecordCount();
                com.tordanor.materialdesign.ads.AppPreferences.getInstance().setAppVersion(version);
                listener.onLoaded();
            }
            else
            {
                // The version is not saved here, so the next load retries the rebuild.
                Toast.makeText(
                        context,
                        context.getString(R.string.app_name) + " DB Load Failed",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface LoadListener
    {
        void onLoaded();
    }
}
