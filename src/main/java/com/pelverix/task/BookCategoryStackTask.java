/*
 * Runs as a task that resolves a category type from the last hobby tag id saved in preferences and
 * then fetches the category list from the injected CategoryService. runTask only delegates to
 * loadCategories, and getCategoryType reports the resolved type once a run has finished.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;
import com.pelverix.base.ContextTask;
import com.pelverix.model.BookStackCategories;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import api.CategoryService;

import java.util.List;

public class BookCategoryStackTask extends ContextTask {
    private int categoryType;
    @Inject
    CategoryService categoryService;

    private int appVersionCode;

    @Override
    protected Object runTask() throws Exception
    {
        return loadCategories();
    }

    public BookCategoryStackTask(Context context)
    {
        super(context);
        // If the package lookup fails, the exception is swallowed and appVersionCode stays at its
        // default of 0.
        try
        {
            PackageInfo pi= context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            appVersionCode=pi.versionCode;
        }
        catch (Exception e)
        {
        }
    }

    protected List<BookStackCategories> loadCategories() throws Exception
    {
        categoryType = AppPreferences.getHobbyLastSendTagId();
        // Unset, negative and 3 all fall back to 2: a stored 0 or 3 gives 2, while a stored 5 is
        // kept as 5.
        if (categoryType <= 0 || categoryType == 3)
        {
            categoryType = 2;
        }
        return categoryService.getCategories();
    }

    private static String getCategoryCachePath(int categoryType)
    {
        return PathUtil.getCacheDir()+"ver_"+categoryType+"_category_info_lst.data";
    }

    /**
     * Holds 0 until loadCategories has run, because the field is only assigned there.
     */
    public int getCategoryType()
    {
        return categoryType;
    }
}
