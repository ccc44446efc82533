/*
 * Loads a named list of books on a ContextTask and fills a BookListAdapter. loadBooks is the one
 * hook that picks which list is loaded, and load runs it both at start and whenever the error text
 * is tapped. Each load hides the error first and clears the adapter on success, so a retry
 * replaces the rows rather than adding to them. A tap on a book row opens BookDetailsActivity with
 * this screen's class name as its source.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.ContextTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookListInfo;
import com.pelverix.model.bookdetail.BookItem;

import java.io.IOException;

import api.BookApi;
import listadapter.AdapterItem;
import roboguice.inject.InjectView;

/**
 * A list of the server's books, in the rows of the library tab; the partner's list is opened by the
 * banner page's partner link. The title is the one given, or when it is empty the name the server
 * gives; a book opens its details; a failed load shows the error, and a tap on it loads again.
 * Subclasses list other books by loadBooks (SpecialBookDetailsActivity: a series' volumes).
 */
public class BookListActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_PARTNER_ID = "partner_id";
    public static final String EXTRA_TITLE = "title";

    @InjectView(R.id.fg_book_list_title)
    TextView titleView;
    @InjectView(R.id.fg_book_list_msg)
    TextView msgView;
    @InjectView(R.id.fg_book_list_lv)
    PullToRefreshListView listView;

    private BookListAdapter bookAdapter;

    public static Intent createPartnerIntent(Context context, String partnerId, String title) {
        return new Intent(context, BookListActivity.class).putExtra(EXTRA_PARTNER_ID, partnerId)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A given title shows at once; if it is empty, onSuccess fills the title from the server's
        // answer.
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error text doubles as the retry button.
                load();
            }
        });
        bookAdapter = new BookListAdapter(this);
        listView.setAdapter(bookAdapter);
        listView.setOnItemClickListener(this);
        load();
    }

    /** The list's name and books, on a pool thread: the partner's. */
    protected BookListInfo loadBooks() throws IOException {
        return new BookApi().getPartnerBooks(getIntent().getStringExtra(EXTRA_PARTNER_ID));
    }

    private void load() {
        // Hiding the error before each try means it shows again only if this try fails.
        msgView.setVisibility(View.GONE);
        new ContextTask(this) {
            @Override
            protected Object runTask() throws Exception {
                return loadBooks();
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                BookListInfo list = (BookListInfo) result;
                // Checked on every load, so the server's name is used only when no title was
                // passed in; a passed title always wins.
                if (StringUtil.isEmpty(getIntent().getStringExtra(EXTRA_TITLE))) titleView.setText(list.getName());
                bookAdapter.clear();
                for (BookItem b : list.getBooks()) bookAdapter.add(b, null);
                // Rows are added after the clear, and the list is told of the change once after
                // the loop, so it redraws once per load.
                bookAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                msgView.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // A row whose item is not an AdapterItem holding a BookItem does nothing, so such rows
        // never reach the cast below.
        if (item instanceof AdapterItem && ((AdapterItem) item).getData() instanceof BookItem) {
            BookItem book = (BookItem) ((AdapterItem) item).getData();
            // getSimpleName of the running class is passed as the source, so a series screen
            // reports SpecialBookDetailsActivity and not BookListActivity.
            startActivity(BookDetailsActivity.createIntent(this, book.getId(), book.getTitle(), getClass().getSimpleName()));
        }
    }
}
