/*
 * Fetches the library's category list with one GET to api/category/list; the TypeToken keeps the
 * element type, so each entry decodes as BookStackCategories.
 */
package api;

import com.google.gson.reflect.TypeToken;
import com.pelverix.http.HttpService;
import com.pelverix.model.BookStackCategories;

import java.io.IOException;
import java.util.List;

/**
 * The book server's categories of the library ("book stack").
 */
public class CategoryService {

    public List<BookStackCategories> getCategories() throws IOException {
        return HttpService.get("api/category/list", new TypeToken<List<BookStackCategories>>() {}.getType());
    }
}
