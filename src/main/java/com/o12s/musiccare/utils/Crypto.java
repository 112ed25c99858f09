/*
 * Runs CryptoUtils.encrypt or decrypt off the main thread between an input file and an output
 * file, with the mode passed as the first execute argument. onPreExecute notifies the listener and
 * records the start time. doInBackground turns a CryptoException into a false result.
 * onPostExecute then deletes the output after a failure, notifies the listener and logs the
 * elapsed time.
 */
package com.o12s.musiccare.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

public class Crypto extends AsyncTask<Boolean, Void, Boolean> {

    private CryptoListener listener;
    long startTime;
    private File input;
    private File output;

    private boolean isEncrypt;

    public Crypto(CryptoListener listener, File input, File output) {
        this.listener = listener;
        this.input = input;
        this.output = output;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // execute must be given at least one Boolean: with none, this indexing throws, and a null
        // value throws when it is unboxed.
        isEncrypt = params[0];

        if (isEncrypt) {
            try {
                CryptoUtils.encrypt("CRYPTO_KEY_PLACEHOLDER", input, output);
            } catch (CryptoException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                CryptoUtils.decrypt("CRYPTO_KEY_PLACEHOLDER", input, output);
            } catch (CryptoException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A failed run leaves no output, which the listener then finds missing.
        if (!aBoolean) {
            output.delete();
        }
        if (listener != null) {
            listener.isTerminated(isEncrypt);
        }
        // Whole seconds by integer division, so a 2500 ms run logs 2 s.
        long endTime = System.currentTimeMillis() - startTime;
        Log.d("Crypto " + (isEncrypt ? "Encrypt" : "Decrypt"),
                "Time to do it : " + endTime / 1000 + " s");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.isStarting(isEncrypt);
        }
        startTime = System.currentTimeMillis();
    }

    public void setListener(CryptoListener l) {
        this.listener = l;
    }
}
