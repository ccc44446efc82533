/*
 * Each method makes one HttpService call, a GET or a POST to a path under api/, and decodes the
 * answer into its return type. Query values follow the path and the type as alternating names and
 * values. List answers use an anonymous TypeToken subclass so that the element type survives
 * erasure. The class holds no state, so callers make a new instance for each call.
 */
package api;

import com.google.gson.reflect.TypeToken;
import com.pelverix.http.HttpService;
import com.pelverix.model.Book;
import com.pelverix.model.BookListInfo;
import com.pelverix.model.KeyWordSearchBooks;
import com.pelverix.model.SearchHotWordsItem;
import com.pelverix.model.bookdetail.BookItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The book server's calls for books: search (hot words and keywords, hint, suggestions, result pages),
 * the recommended books, a category's books, a partner's books, a series' volumes, a book's details and
 * the search reports.
 */
public class BookApi {

    public BookApi() {
    }

    public List<SearchHotWordsItem> getHotWords() throws IOException {
        // The anonymous TypeToken subclass keeps List<SearchHotWordsItem> at run time, so Gson
        // decodes each element as SearchHotWordsItem and not as a generic map.
        return HttpService.get("api/search/hotWords", new TypeToken<List<SearchHotWordsItem>>() {}.getType());
    }

    /** The word the search box offers; "" when the server has none. */
    public String getSearchHint() throws IOException {
        String hint = HttpService.get("api/search/hint", String.class);
        // A null answer becomes the empty string, so callers can use the result without a null
        // check.
        return hint == null ? "" : hint;
    }

    /** Titles and authors containing the keyword. */
    public List<String> getSuggestions(String keyword) throws IOException {
        return HttpService.get("api/search/suggest", new TypeToken<List<String>>() {}.getType(), "kw", keyword);
    }

    /** Page (from 1) of the books matching the keyword, size books a page. */
    public KeyWordSearchBooks searchBooks(String keyword, int page, int size) throws IOException {
        // The names and values come in pairs after the type: kw, then page, then size.
        return HttpService.get("api/search/books", KeyWordSearchBooks.class, "kw", keyword, "page", page, "size", size);
    }

    public List<BookItem> getRecommendBooks() throws IOException {
        return HttpService.get("api/book/recommend", new TypeToken<List<BookItem>>() {}.getType());
    }

    /** Page (from 1, 20 books a page) of the category's books; [] past the last page, an unknown name throws (404). */
    public List<Book> getCategoryBooks(String categoryName, int page) throws IOException {
        // The page goes out as given, so the first page must be asked for as 1, not 0.
        return HttpService.get("api/category/books", new TypeToken<List<Book>>() {}.getType(), "name", categoryName, "page", page);
    }

    /** The partner's name and books; an unknown id throws (404). */
    public BookListInfo getPartnerBooks(String partnerId) throws IOException {
        return HttpService.get("api/partner/books", BookListInfo.class, "id", partnerId);
    }

    /** The series' name and volumes; an unknown id throws (404). */
    public BookListInfo getSeriesBooks(String seriesId) throws IOException {
        return HttpService.get("api/series/books", BookListInfo.class, "id", seriesId);
    }

    /** The words people search most, as plain words. */
    public ArrayList<String> getHotKeywords() throws IOException {
        // The token is for ArrayList rather than List, so the decoded value matches the declared
        // return type.
        return HttpService.get("api/search/hotKeywords", new TypeToken<ArrayList<String>>() {}.getType());
    }

    /** The book's details; an unknown id throws (404). */
    public Book getBookInfo(String bookId) throws IOException {
        return HttpService.get("api/book/info", Book.class, "id", bookId);
    }

    /** Reports what was done with a listed book (action: View, Search_click) of the listing requestId. */
    public void reportSearch(String bookId, String action, String requestId) throws IOException {
        // Passing null as the answer type means nothing is decoded from the reply; the caller
        // learns only whether the call completed or threw.
        HttpService.post("api/search/report", null, "bookId", bookId, "action", action, "requestId", requestId);
    }
}
