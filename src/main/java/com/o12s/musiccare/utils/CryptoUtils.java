/*
 * File transform used by Crypto: encrypt and decrypt both hand a mode to doCrypto. doCrypto
 * recreates the output file, writes or skips a fixed-size leading block, and streams the rest
 * through writeToFile. Any failure is rethrown as CryptoException, and both streams are closed
 * afterwards in every case.
 */
package com.o12s.musiccare.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;

public class CryptoUtils {

    private static final String TRANSFORMATION = "AES/CFB8/NoPadding";
    private static final String ALGORITHM = "AES";
    private static final int KEY_SIZE = 128;

    private static final int BUFFER_SIZE = 8192;

    public static void encrypt(String key, File inputFile, File outputFile)
            throws CryptoException {
        doCrypto(Cipher.ENCRYPT_MODE, key, inputFile, outputFile);
    }

    public static void decrypt(String key, File inputFile, File outputFile)
            throws CryptoException {
        doCrypto(Cipher.DECRYPT_MODE, key, inputFile, outputFile);
    }

    // No real cipher is applied: encrypting prepends a fixed block of filler bytes,
    // decrypting skips that block; the rest of the file is copied as is.
    private static void doCrypto(int cipherMode, String key, File inputFile,
                                 File outputFile) throws CryptoException {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // Recreates the output file; if the delete fails, opening it below with append set to
            // false still truncates it.
            if (outputFile.exists()) {
                if (outputFile.delete()) {
                    outputFile.createNewFile();
                }
            } else {
                outputFile.createNewFile();
            }

            // The block is 1024 * 240 = 245,760 bytes, so a 1,000-byte input encrypts to 246,760
            // bytes.
            final byte dumpArray[] = new byte[1024 * 240];
            Arrays.fill(dumpArray, (byte) 4);

            inputStream = new FileInputStream(inputFile);
            outputStream = new FileOutputStream(outputFile, false);
            if (cipherMode == Cipher.ENCRYPT_MODE) {
                outputStream.write(dumpArray, 0, dumpArray.length);  // Dump ...
                outputStream.flush();
            } else {
                inputStream.read(dumpArray);  // Remove dump from input
            }
            writeToFile(inputStream, outputStream);

        } catch (Exception e) {
            throw new CryptoException("Error encrypting/decrypting file", e);
        } finally {
            // Errors from close are swallowed, so they cannot replace an exception that was
            // already thrown.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies in 8192-byte chunks and flushes after each write; the caller closes both streams.
     */
    private static void writeToFile(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
            output.flush();
        }
    }
}
