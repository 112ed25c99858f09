package com.o12s.musiccare.webservices.result;

import com.o12s.musiccare.models.ChartValues;

/**
 * This class is used to get a {@link ChartValues} object.
 */
public class ChartDataResult extends SimpleResult<ChartValues> {
}
