/*
 * Downloads the resource at one URL into a given file on an AsyncTask background thread, then
 * hands the file to a listener. The constructor prepares the parent directory, and doInBackground
 * copies the stream through a 1024-byte buffer. On any exception it prints the trace, deletes the
 * file and skips the listener.
 */
package cn.com.minovio.child.module.classes.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAsyncTask extends AsyncTask<URL, Integer, Void> {

    private DownloadListener listener;
    private File file;

    public DownloadAsyncTask(File file, DownloadListener listener) {
        this.file = file;
        this.listener = listener;
        // Parent directories are created first so that the FileOutputStream in doInBackground can
        // open the file.
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(URL... params) {
        // Only the first URL given to execute is used.
        URL url = params[0];

        try {
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            if (is == null) {
                return null;
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];

                int readed = 0;
                // read returns -1 at end of stream, and each write copies only the bytes actually
                // read.
                while (-1 != (readed = is.read(buf))) {
                    fos.write(buf, 0, readed);
                }
            } finally {
                // The nested finally closes the output stream even when closing the input throws.
                try {
                    is.close();
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
            // This runs on the background thread, only after both streams have closed.
            listener.downloaded(file);
        }catch (Exception e){
            e.printStackTrace();
            file.delete();
        }

        return null;
    }

    @Override
    protected void onCancelled(Void aVoid) {
    }

    @Override
    protected void onPostExecute(Void aVoid) {

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    public interface DownloadListener{
        public void downloaded(File file);
    }
}
