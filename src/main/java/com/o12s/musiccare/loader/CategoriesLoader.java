/*
 * Loads the category list by reading the local table first and then asking the server through the
 * activity's SpiceManager. A failed request or a null result hands the stored list to the listener
 * with cache set to true. On success each fetched category gets its name from the translation, the
 * ones whose id_rubrique is not yet stored are inserted, and the fetched list goes to the listener
 * with cache set to false. loadCategoriesFromBDD skips the server and reports the stored list as
 * cached.
 */
package com.o12s.musiccare.loader;

import com.o12s.musiccare.BDD.CategoryBDD;
import com.o12s.musiccare.activities.GlobalActivity;
import com.o12s.musiccare.models.Category;
import com.o12s.musiccare.models.Translation;
import com.o12s.musiccare.webservices.request.CategoriesListRequest;
import com.o12s.musiccare.webservices.result.CategoriesListResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chargement des catégories
 */
public class CategoriesLoader {
    private final CategoriesLoaderListener listener;
    private List<Category> listCategories;
    private List<Category> listCategoriesBdd;
    private CategoryBDD categoryBDD;
    private HashMap<Integer, Category> mapIDproduitCategory;


    public CategoriesLoader(CategoriesLoaderListener l) {

        listener = l;
    }

    public void loadCategories(final GlobalActivity activity, final Translation translation) {
        listCategories = new ArrayList<Category>();
        listCategoriesBdd = new ArrayList<Category>();

        //On recupere la lsite de la BDD

        categoryBDD = new CategoryBDD(activity);
        categoryBDD.open();
        listCategoriesBdd = categoryBDD.getAll();
        categoryBDD.close();


        // Built before the request so the success callback can tell which fetched ids are already
        // stored.
        mapIDproduitCategory = createHashMap(listCategoriesBdd);

        CategoriesListRequest req = new CategoriesListRequest(activity.getBaseContext());
        activity.getSpiceManager().execute(req, new RequestListener<CategoriesListResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (listener != null) {
                    listener.categoriesListResult(listCategoriesBdd, true);
                }
            }

            @Override
            public void onRequestSuccess(CategoriesListResult r) {
                if (r == null) {
                    if (listener != null) {
                        listener.categoriesListResult(listCategoriesBdd, true);
                    }
                    return;
                }

                listCategories.addAll(r.getResult());

                categoryBDD.open();
                
                // Rows already stored are never rewritten. With ids 1 and 2 stored and 2 and 3
                // fetched, only 3 is inserted, 1 stays in the table, and the listener receives 2
                // and 3 with their translated names. getCategoryWithId must return a category for
                // every fetched id, or getNom throws.
                for (Category cat : listCategories) {
                    cat.setNom(translation.getCategoryWithId(cat.getId_rubrique()).getNom());
                    if (mapIDproduitCategory.get(cat.getId_rubrique()) == null) {
                        categoryBDD.insertCategory(cat);
                    }
                }

                categoryBDD.close();

                if (listener != null) {
                    listener.categoriesListResult(listCategories, false);
                }
            }
        });
    }

    public void loadCategoriesFromBDD(GlobalActivity activity) {
        listCategoriesBdd = new ArrayList<>();
        categoryBDD = new CategoryBDD(activity);
        categoryBDD.open();
        listCategoriesBdd = categoryBDD.getAll();
        categoryBDD.close();
        if (listener != null) {
            listener.categoriesListResult(listCategoriesBdd, true);
        }
    }

    /**
     * Keys on id_rubrique, so of two stored categories with the same id the later one wins. A null
     * or empty list yields an empty map, which makes every fetched category count as new.
     */
    private HashMap<Integer, Category> createHashMap(List<Category> listCategoriesBdd) {
        HashMap<Integer, Category> categoryHashMap = new HashMap<Integer, Category>();

        if (listCategoriesBdd == null || listCategoriesBdd.size() == 0) {
            return categoryHashMap;
        }

        for (Category category : listCategoriesBdd) {
            categoryHashMap.put(category.getId_rubrique(), category);
        }


        return categoryHashMap;
    }


}
