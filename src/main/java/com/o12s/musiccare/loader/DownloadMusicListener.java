package com.o12s.musiccare.loader;

/**
 * Listener pour interagir avec l'UI
 */
public interface DownloadMusicListener {

    /**
     * @param percent pourcentage du téléchergemetn
     */
    public void progressDownloadPercent(int percent);

    /**
     * Called once the file is fully saved.
     */
    public void downloadEnded();
}
