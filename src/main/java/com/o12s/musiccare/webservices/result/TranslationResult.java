package com.o12s.musiccare.webservices.result;

import com.o12s.musiccare.models.Translation;

/**
 * This class is used to get an {@link Translation} object.
 */
public class TranslationResult extends SimpleResult<Translation> {
}
