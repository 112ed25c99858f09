package com.o12s.musiccare.webservices.result;

import com.o12s.musiccare.models.ChartValues;

import java.util.List;

/**
 * This class is used to get an List of {@link ChartValues} object.
 */
public class GetChartDataResult extends SimpleResult<List<ChartValues>> {

}
