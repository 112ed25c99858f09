/*
 * Shared configuration values: service base addresses, bundle keys, and two enums for the product
 * language and the session type.
 */
package com.o12s.musiccare.utils;

public class Constants {

    public static final String WS_BASE_URL = "https://api.app-backend.example";
    public static final String WS_BASE_URL_2 = "https://www.app-backend.example";
    

    // WS
    public static final String WS_API_KEY = "YOUR_API_KEY";

    // Bundle keys
    public static final String PLAYLIST = "playlist";
    public static final String MUSIC_KEY_SERIALIZABLE = "music";
    public static final String MUSIC_LENGTH = "music_lenght";
    public static final String TYPE_SEANCE_KEY = "type_seance";

    // Language for products names/description
    public enum Language {
        /**
         * getLang returns the lowercase code given here.
         */
        FR ("fr"),
        EN ("en");
        private final String lang;
        Language ( String s) { this.lang = s; }
        public String getLang() { return lang; };
    }

    // Config Product
    public static enum TYPE_SEANCE {
        L,
        U,
        J;

        /**
         * Matches a single letter exactly and case-sensitively. A lowercase letter or any other
         * string gives null, and a null argument throws NullPointerException.
         */
        public static TYPE_SEANCE getTypeSeancefromString(String str) {
            if (str.equals("L")) {
                return TYPE_SEANCE.L;
            } else if (str.equals("U")) {
                return TYPE_SEANCE.U;
            } else if (str.equals("J")) {
                return TYPE_SEANCE.J;
            } else {
                return null;
            }
        }
    }

    /**
     * Both prefixes end with a slash, so a file name can be appended directly.
     */
    public static final String BASE_URL_PARTNERS = "http://www.audio-site.example/upload/modules/mosaic/partenaire/";
    public static final String BASE_URL_IMG = "http://www.audio-site.example/upload/modules/mosaic/produit/";
}
