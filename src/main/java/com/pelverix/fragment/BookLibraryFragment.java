/*
 * Switches one pull-to-refresh list between two modes, chosen by the category field. When category
 * is null, categoryAdapter shows and categories load; otherwise bookAdapter shows and that
 * category's books load page by page. showCategories and showBooks set the mode, title and adapter
 * before loading. loadNextPage keeps loadedPage, lastPageLoaded and loading current, so
 * onBottomRefresh asks for one next page at a time. The back key, the title and a reload all go
 * through the same null check on category.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.model.Book;
import com.pelverix.model.BookStackCategories;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.BookCategoryStackTask;
import com.pelverix.task.BookListByCategoryTask;

import java.util.Arrays;
import java.util.List;

import listadapter.AdapterItem;

/**
 * The main screen's "书库" (library) tab: the server's categories; a category lists its books, a page
 * more each time the list is scrolled to its end, and a book opens its details. Back (or the title)
 * returns to the categories; pulling the list down loads it again.
 */
public class BookLibraryFragment extends MainTabFragment implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener, MainActivity.KeyDownListener, MainActivity.TabSameClickListener {

    /** Books a page of a category holds; a shorter page is the last. */
    private static final int PAGE_SIZE = 20;

    /**
     * The key under which this fragment adds, and later removes, its back-key listener on
     * MainActivity.
     */
    private final String tag = BookLibraryFragment.class.getSimpleName();

    private TextView titleView;
    private TextView msgView;
    private PullToRefreshListView listView;
    private ArrayAdapter<BookStackCategories> categoryAdapter;
    private BookListAdapter bookAdapter;
    /** The category whose books show; null while the categories show. */
    private String category;
    /**
     * The highest page shown so far; it is 0 before the first page arrives, so the next request is
     * always loadedPage + 1.
     */
    private int loadedPage;
    /**
     * Set when a page came back shorter than PAGE_SIZE; it stops onBottomRefresh until the list is
     * reloaded or another category opens.
     */
    private boolean lastPageLoaded;
    /**
     * True while a book page is being fetched, so reaching the end cannot start a second request
     * for the same page.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fg_book_list, container, false);
        titleView = root.findViewById(R.id.fg_book_list_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToCategories();
            }
        });
        msgView = root.findViewById(R.id.fg_book_list_msg);
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        // Category rows use the platform's two-line layout: text1 holds the name, and text2 holds
        // the description, a middle dot and the count with 本, so 120 books ends text2 with "·
        // 120本".
        categoryAdapter = new ArrayAdapter<BookStackCategories>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                BookStackCategories c = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(c.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(c.getDesc() + " · " + c.getBookCount() + "本");
                return row;
            }
        };
        bookAdapter = new BookListAdapter(getActivity());
        listView = root.findViewById(R.id.fg_book_list_lv);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Added here and removed in onDestroyView under the same tag, so only a live view reacts
        // to the back key.
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).addKeyDownListener(tag, this);
        showCategories();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).removeKeyDownListener(tag);
    }

    private void showCategories() {
        // Clearing category first makes late book results and errors ignore themselves, because
        // their callbacks compare against it.
        category = null;
        titleView.setText("书库");
        listView.setAdapter(categoryAdapter);
        loadCategories();
    }

    private void loadCategories() {
        msgView.setVisibility(View.GONE);
        new BookCategoryStackTask(getActivity()) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object result) throws Exception {
                // Categories that arrive after a category was opened are dropped, so they cannot
                // take over the book list; ArrayAdapter's clear and addAll refresh the list on
                // their own.
                if (!isAdded() || category != null) return;
                categoryAdapter.clear();
                categoryAdapter.addAll((List<BookStackCategories>) result);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (isAdded() && category == null) msgView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The pull-down indicator closes whether the load succeeded or failed.
                listView.setTopRefreshComplete();
            }
        }.execute();
    }

    private void showBooks(String name) {
        category = name;
        titleView.setText("‹ " + name);
        bookAdapter.clear();
        bookAdapter.notifyDataSetChanged();
        listView.setAdapter(bookAdapter);
        loadedPage = 0;
        lastPageLoaded = false;
        loadNextPage();
    }

    private void loadNextPage() {
        loading = true;
        msgView.setVisibility(View.GONE);
        new BookListByCategoryTask(getActivity(), category, loadedPage + 1) {
            // The category this request belongs to, captured now because the field may change
            // before the response arrives.
            private final String name = category;

            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object result) throws Exception {
                // a page of a category no longer shown is dropped
                if (!isAdded() || !name.equals(category)) return;
                List<Book> books = (List<Book>) result;
                // Page 1 replaces the rows, so a pull-down keeps the old books visible until fresh
                // ones arrive; later pages are appended.
                if (getPageIndex() == 1) bookAdapter.clear();
                for (Book b : books) {
                    // Tags arrive as one comma-separated string and are split into a list, or stay
                    // null when the book has none.
                    List<String> tags = b.getTags() == null ? null : Arrays.asList(b.getTags().split(","));
                    bookAdapter.add(new BookItem(b.getBookID(), b.getBookTitle(), b.getBookAuthor(), b.getBookDesc(),
                            tags, b.getGenericBookCoverURL()), null);
                }
                bookAdapter.notifyDataSetChanged();
                loadedPage = getPageIndex();
                // A short page ends the paging. With 45 books the pages hold 20, 20 and 5, and the
                // 5 sets this flag; with exactly 40, a third, empty page is needed to learn it.
                lastPageLoaded = books.size() < PAGE_SIZE;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // The message appears only when nothing is listed, so a failed later page leaves
                // the loaded books in place.
                if (isAdded() && name.equals(category) && bookAdapter.getCount() == 0) msgView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Only the request for the category still shown clears loading; a stale request
                // leaves the flag to the current one.
                if (name.equals(category)) loading = false;
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
            }
        }.execute();
    }

    /** The shown list from its start. */
    private void reload() {
        if (category == null) {
            loadCategories();
        } else {
            loadedPage = 0;
            lastPageLoaded = false;
            loadNextPage();
        }
    }

    /** True when a category's books were shown. */
    private boolean backToCategories() {
        if (category == null) return false;
        showCategories();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof BookStackCategories) {
            showBooks(((BookStackCategories) item).getName());
        } else if (item instanceof AdapterItem && ((AdapterItem) item).getData() instanceof BookItem) {
            BookItem book = (BookItem) ((AdapterItem) item).getData();
            startActivity(BookDetailsActivity.createIntent(getActivity(), book.getId(), book.getTitle(), getClass().getSimpleName()));
        }
    }

    @Override
    public void onTopRefresh() {
        reload();
    }

    /** At the end of a category's books, the next page loads unless the last one came. */
    @Override
    public boolean onBottomRefresh() {
        // Returning false declines the bottom refresh while categories show, while a page is in
        // flight, or after the last page came.
        if (category == null || loading || lastPageLoaded) return false;
        loadNextPage();
        return true;
    }

    /** Back in a category returns to the categories. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hidden tab never consumes back; a visible one consumes it only when a category was
        // open.
        return keyCode == KeyEvent.KEYCODE_BACK && !isHidden() && backToCategories();
    }

    /** A tap on this tab while it is selected takes the list back to its top. */
    @Override
    public void onTabSameClick(View view, int tabIndex) {
        if (tabIndex == getTabIndex()) listView.setSelection(0);
    }
}
