/*
 * Runs video compression on a background AsyncTask and passes its progress and outcome to an
 * optional listener. Each static entry point builds a CompressTask with a fixed quality level,
 * executes it with the source and target paths, and returns the running task to the caller. The
 * task calls onStart before work begins, runs the conversion through the VideoController
 * singleton, relays each progress value, and reports the boolean result as onSuccess or onFail. A
 * null listener makes every callback a no-op.
 */
package app.media;

import android.os.AsyncTask;

import com.drarezo.videocompressor.VideoController;

public class VideoCompressor {

    public static final String TAG = "f";

    /**
     * Passes quality level 1 to convertVideo; compressMedium passes 2 and compressHigh passes 3,
     * and that value is the only thing that differs between them.
     */
    public static CompressTask compressLow(String filePath, String targetPath, VideoCompressListener listener) {
        CompressTask task = new CompressTask(listener, 1);
        task.execute(filePath, targetPath);
        return task;
    }

    public static CompressTask compressHigh(String filePath, String targetPath, VideoCompressListener listener) {
        CompressTask task = new CompressTask(listener, 3);
        task.execute(filePath, targetPath);
        return task;
    }

    public static CompressTask compressMedium(String filePath, String targetPath, VideoCompressListener listener) {
        CompressTask task = new CompressTask(listener, 2);
        task.execute(filePath, targetPath);
        return task;
    }

    public static class CompressTask extends AsyncTask<String, Float, Boolean> {

        public VideoCompressListener mListener;
        public int mQuality;

        public CompressTask(VideoCompressListener listener, int quality) {
            this.mListener = listener;
            this.mQuality = quality;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        public Boolean doInBackground(String... strings) {
            // strings[0] is the source and strings[1] the target, matching the argument order
            // given to execute(filePath, targetPath); progress from the converter is republished
            // so it reaches onProgressUpdate.
            return VideoController.getInstance().convertVideo(strings[0], strings[1], mQuality, new VideoController.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    publishProgress(progress);
                }
            });
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mListener != null) {
                // A true result from convertVideo maps to onSuccess and false maps to onFail.
                if (aBoolean) {
                    mListener.onSuccess();
                } else {
                    mListener.onFail();
                }
            }
        }

        @Override
        public void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            if (mListener != null) {
                // Each publishProgress call carries a single value, so values[0] is the latest
                // progress.
                mListener.onProgress(values[0]);
            }
        }
    }

    public interface VideoCompressListener {

        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);

    }

}
