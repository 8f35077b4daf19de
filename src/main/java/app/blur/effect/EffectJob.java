/*
 * Wraps an AsyncTask whose background result reaches done on the main thread, and keeps at most
 * one pending request. queueBehind stores a request only while the job's status is RUNNING;
 * onPostExecute then posts it, and the request typically starts a fresh job.
 */
package app.blur.effect;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * The picture job of an effect panel (BlurFragment, GlitchFragment, PipFragment), worked off the
 * main thread. A panel runs one job at a time: a request made while its job runs waits (see
 * queueBehind) and is made once the job is done, the latest request winning.
 */
public abstract class EffectJob extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Holds only the latest request, since each queueBehind call overwrites it.
     */
    private Runnable next;

    /** Takes the job's picture, on the main thread. */
    public abstract void done(Bitmap bitmap);

    /**
     * The waiting request is posted rather than run here: AsyncTask marks the job FINISHED only
     * after onPostExecute returns, and until then the request would queue itself behind it again.
     */
    @Override
    public void onPostExecute(Bitmap bitmap) {
        done(bitmap);
        if (next != null) {
            new Handler(Looper.getMainLooper()).post(next);
        }
    }

    /**
     * True when job is still running: request then runs once it is done (in place of an earlier
     * request). False when the caller may start a new job now.
     */
    public static boolean queueBehind(EffectJob job, Runnable request) {
        // A job that has not started or has finished counts as idle, so the caller starts its own
        // job at once.
        if (job == null || job.getStatus() != Status.RUNNING) {
            return false;
        }
        job.next = request;
        return true;
    }
}
