package com.o12s.musiccare.webservices.result;

import com.o12s.musiccare.models.Category;

import java.util.List;

/**
 * This class is used to get the List of Categories.
 */
public class CategoriesListResult extends SimpleResult<List<Category>> {
}
