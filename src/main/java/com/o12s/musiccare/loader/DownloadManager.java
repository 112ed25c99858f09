package com.o12s.musiccare.loader;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Gestionnaire de téléchargement des fichiers
 */
public class DownloadManager {

    /**
     * Suffix added to the saved file name.
     */
    public enum Extension {
        MP3(".mp3"),
        PDF(".pdf"),
        PNG(".png");

        private String type;

        private Extension(String type) {
            this.type = type;
        }
    }

    private Extension extension;

    // moyen de communiquer avec l'ui
    private DownloadMusicListener listener;

    // stocke les téléchargements en memoire
    private Map<String, DownloadTask> dts = new HashMap<String, DownloadTask>();

    /**
     * Each download writes to this temporary name and is renamed to its id only after the stream
     * ends uncancelled, so a partial file never appears under the final name.
     */
    private static final String NOT_SAVED = "not_saved";

    // dossier de cache
    private final File cacheDir = Environment.getExternalStorageDirectory();

    // longueur totale du fichier à télécharger
    private long fileLength;
    // total byte téléchargé
    private long totalBytesRead;


    public DownloadManager(Extension ext) {
        extension = ext;
    }

    public void startDownloading(String mediaUrl, String idMusic) throws IOException {

        // Only one download per id runs at a time; a repeat call while the id is still pending is
        // ignored.
        if (dts.containsKey(idMusic))
            return;
        dts.put(idMusic, new DownloadTask());
        dts.get(idMusic).execute(mediaUrl, idMusic);

    }

    public boolean fileIsDownloaded(String idMusic) {
        // The file name is the id with spaces replaced by underscores, plus the extension. For
        // example, "12 a" with PNG gives "12_a.png" at the root of external storage.
        File f = new File(cacheDir, idMusic.replace(" ", "_") + extension.type);
        return f.exists();
    }

    public String getFile(String idMusic) {
        File f = new File(cacheDir, idMusic.replace(" ", "_") + extension.type);
        return f.getAbsolutePath();
    }

    public void downloadEnded(String idMusic) {
       if( dts.containsKey(idMusic)){
           dts.remove(idMusic);

       }
    }

    /**
     * Cancels any running download for the id, then removes its file. Returns true only if a file
     * existed and was deleted.
     */
    public boolean delete(String idMusic) {
        if (dts != null && dts.containsKey(idMusic)) {
            dts.get(idMusic).cancel(true);
            dts.remove(idMusic);
        }
        File f = new File(cacheDir, idMusic.replace(" ", "_") + extension.type);
        if (f.exists()) {
            return f.delete();
        }
        return false;
    }

    public void setListener(DownloadMusicListener listener) {
        this.listener = listener;
    }

    /** async Task qui telecharge les données */
    class DownloadTask extends AsyncTask<String, Void, Boolean> {

        private String idMusic;

        @Override
        protected Boolean doInBackground(String... params) {
            String urlMusic = params[0];
            idMusic = params[1];

            try {

                Log.d("PLAYER", "downloadAudioIncrement " + urlMusic);
                URL url = new URL(urlMusic);
                URLConnection cn = url.openConnection();
                cn.setUseCaches(true);
                cn.connect();

                InputStream stream = cn.getInputStream();
                BufferedInputStream inStream = new BufferedInputStream(stream);

                if (stream == null) {
                    Log.e(getClass().getName(), "Unable to create InputStream for mediaUrl:" + urlMusic);
                }

                // Clears any leftover temporary file before writing.
                File saveFile = new File(cacheDir, NOT_SAVED + extension.type);
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                // getContentLength returns -1 when the server sends no length. In that case no
                // percentage is published, and onPostExecute treats the download as complete.
                fileLength = cn.getContentLength();
                BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(saveFile));
                byte buf[] = new byte[1024 * 10];
                totalBytesRead = 0;
                int len = 0;
                // Progress is published after each chunk of up to 10 KB.
                while (!isCancelled() && (len = inStream.read(buf)) != -1) {
                    outStream.write(buf, 0, len);
                    totalBytesRead += len;
                    publishProgress();
                }

                stream.close();
                inStream.close();
                outStream.close();
                // A download cancelled or deleted meanwhile keeps its temporary name.
                if (!isCancelled())
                    copyfile(idMusic);
            } catch (IOException e) {
                return false;
            }
            return true;
        }

        /** le nom du fichier après le téléchargement peut correspondre à l'id
         * de l'id music */
        private void copyfile(String idMusic) {
            File f = new File(cacheDir, NOT_SAVED + extension.type);
            f.renameTo(new File(cacheDir, idMusic.replace(" ", "_") + extension.type));

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A failed fetch, or fewer bytes than announced, counts as failure: the file is deleted
            // and failed() is called, but only when a listener is set.
            if (!result || fileLength > totalBytesRead) {
                if (listener != null) {
                    delete(idMusic);
                    listener.failed();
                }
            }
            else {
                if (listener != null) {
                    listener.downloadEnded();
                }
            }

            // Removing the id allows a later startDownloading call for the same id to run.
            downloadEnded(idMusic);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            if (listener != null && fileLength>0) {
                // Worked example: 5120 of 20480 bytes gives 25 percent. The product is computed in
                // long, and the fileLength > 0 guard prevents division by zero.
                listener.progressDownloadPercent((int) (totalBytesRead * 100 / fileLength ) );
            }
        }
    }

    /**
     * Cancels and forgets every pending task; files already saved stay on disk.
     */
    public void cancel() {

        if (dts != null) {
            for (DownloadTask dt : dts.values()) {
                dt.cancel(true);
            }
            dts.clear();
        }
    }

    /**
     * setListener takes this nested type, which adds failed() to the separate top-level
     * DownloadMusicListener.
     */
    public interface DownloadMusicListener {
        /**
         * @param percent pourcentage du téléchergemetn
         */
        public void progressDownloadPercent(int percent);

        public void downloadEnded();

        public void failed();
    }

}
