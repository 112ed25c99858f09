package com.o12s.musiccare.webservices.result;

import com.o12s.musiccare.models.History;

/**
 * This class is used to get an {@link History} object.
 */
public class HistoryResult extends SimpleResult<History> {
}
