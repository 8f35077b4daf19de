package app.blur.effect;

import android.graphics.Bitmap;

import app.common.lib.ui.task.BackgroundTask;

/**
 * The picture job of an effect panel (BlurFragment, GlitchFragment, PipFragment), worked off the
 * main thread. A panel runs one job at a time: a request made while its job runs waits (see
 * queueBehind) and is made once the job is done, the latest request winning.
 */
public abstract class EffectJob extends BackgroundTask<Void, Void, Bitmap> {

    private Runnable next;

    /** Takes the job's picture, on the main thread. */
    public abstract void done(Bitmap bitmap);

    @Override
    public void onPostExecute(Bitmap bitmap) {
        done(bitmap);
        if (next != null) {
            next.run();
        }
    }

    /**
     * True when job is still running: request then runs once it is done (in place of an earlier
     * request). False when the caller may start a new job now.
     */
    public static boolean queueBehind(EffectJob job, Runnable request) {
        if (job == null || job.getStatus() != TaskStatus.RUNNING) {
            return false;
        }
        job.next = request;
        return true;
    }
}
