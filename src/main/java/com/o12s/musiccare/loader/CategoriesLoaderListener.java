package com.o12s.musiccare.loader;

import com.o12s.musiccare.models.Category;

import java.util.List;

/**
 * Interface qui permet de récupérer les catégories récuperée ou depuis le cache
 * */
public interface CategoriesLoaderListener {

    /**
     * cache is true when the list comes from the local database and false when it comes from the
     * server.
     */
    public void categoriesListResult(List<Category> categories, Boolean cache);
}
