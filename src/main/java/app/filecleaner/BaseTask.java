/*
 * Base for background tasks that produce a T. Callers use start() to run the task once. stop()
 * only raises a flag that subclasses poll during their background work; it does not interrupt the
 * thread.
 */
package app.filecleaner;

import android.os.AsyncTask;

import app.compat.util.XSpaceLog;

public abstract class BaseTask<T> extends AsyncTask<Void, Void, T> {

    private boolean finished = false;

    private boolean stopped = false;

    public void stop() {
        setStopped(true);
    }

    protected T work(Void... params) {
        return null;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void start() {
        try {
            // AsyncTask allows only one execute per instance, so a second start() throws, and the
            // exception is only logged here.
            this.execute();
        } catch (Exception e) {
            XSpaceLog.logError("BaseTask", "execute ERROR = " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);

        if (stopped || result == null) {
            finished = true;
        } else {
            finished = true;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        finished = false;
    }
}
