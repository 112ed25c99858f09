package com.o12s.musiccare.webservices.result;

import com.o12s.musiccare.models.Pain;

/**
 * This class is used to get a {@link Pain} object.
 */
public class PainLevelResult extends SimpleResult<Pain> {

}
