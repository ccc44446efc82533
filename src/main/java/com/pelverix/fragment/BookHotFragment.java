/*
 * Shows one list of recommended books, fetched when the view is built. onCreateView wires the
 * list, the adapter and the retry message, then calls loadBooks. loadBooks hides the message and
 * starts a SearchRecommendTask: on success it replaces every row, and on failure it shows the
 * message again. A tapped row opens the details screen, and a repeated tap on the selected tab
 * scrolls back to the first row.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.SearchRecommendTask;

import java.util.List;

import listadapter.AdapterItem;

/**
 * The main screen's "精选" tab: the books the server recommends; a book opens its details. When the
 * list cannot be loaded, a tap on the message loads it again.
 */
public class BookHotFragment extends MainTabFragment implements AdapterView.OnItemClickListener, MainActivity.TabSameClickListener {

    private ListView list;
    private BookListAdapter adapter;
    private TextView msgView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fg_book_list, container, false);
        ((TextView) root.findViewById(R.id.fg_book_list_title)).setText("精选");
        list = root.findViewById(R.id.fg_book_list_lv);
        adapter = new BookListAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        msgView = root.findViewById(R.id.fg_book_list_msg);
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBooks();
            }
        });
        loadBooks();
        return root;
    }

    private void loadBooks() {
        // The message hides at every attempt and comes back only if that attempt fails, so an
        // earlier error never stays on screen after a retry.
        msgView.setVisibility(View.GONE);
        new SearchRecommendTask(getActivity()) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object result) throws Exception {
                // A result that arrives after the fragment was removed is dropped rather than
                // written into a list nobody sees.
                if (!isAdded()) return;
                adapter.clear();
                // Rows are replaced wholesale, each BookItem added with a null second argument, so
                // a retry never duplicates books.
                for (BookItem book : (List<BookItem>) result) adapter.add(book, null);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (isAdded()) msgView.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Only rows that wrap a BookItem open details; the details screen gets the book's id and
        // title, with this class's simple name as the last argument.
        if (item instanceof AdapterItem && ((AdapterItem) item).getData() instanceof BookItem) {
            BookItem book = (BookItem) ((AdapterItem) item).getData();
            startActivity(BookDetailsActivity.createIntent(getActivity(), book.getId(), book.getTitle(), getClass().getSimpleName()));
        }
    }

    /** A tap on this tab while it is selected takes the list back to its top. */
    @Override
    public void onTabSameClick(View view, int tabIndex) {
        if (tabIndex == getTabIndex()) list.setSelection(0);
    }
}
