/*
 * Shows the title from the intent at once, then fetches the book on a ContextTask and fills in the
 * title, author, description and cover. The add button stays disabled until the details arrive and
 * again while an add is running, so each tap starts at most one AddToShelfTask. The button reopens
 * when the add throws or when the returned message lacks the success text.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.ContextTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.temp.SF;
import com.pelverix.task.AddToShelfTask;
import com.pelverix.util.ImageLoader;

import api.BookApi;
import roboguice.inject.InjectView;

/**
 * The details of a book of the server (api/book/info), with a button that adds it to the shelf. A
 * screen opened for a result gets RESULT_OK once the book was added.
 */
public class BookDetailsActivity extends SupperActivity implements View.OnClickListener {

    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_BOOK_NAME = "book_name";
    public static final String EXTRA_FROM = "from";

    @InjectView(R.id.act_book_details_cover)
    ImageView coverView;
    @InjectView(R.id.act_book_details_title)
    TextView titleView;
    @InjectView(R.id.act_book_details_author)
    TextView authorView;
    @InjectView(R.id.act_book_details_desc)
    TextView descView;
    @InjectView(R.id.act_book_details_add)
    TextView addView;

    /**
     * Read once in onCreate and used by both the details load and the add task.
     */
    private String bookId;

    /** id: the book's id; name: its title if known; from: the opening screen's name. */
    public static Intent createIntent(Context context, String id, String name, String from) {
        return new Intent(context, BookDetailsActivity.class).putExtra(EXTRA_BOOK_ID, id)
                .putExtra(EXTRA_BOOK_NAME, name).putExtra(EXTRA_FROM, from);
    }

    public static Intent createIntent(Context context, String id, String from) {
        return createIntent(context, id, null, from);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_details;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("书籍详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        titleView.setText(getIntent().getStringExtra(EXTRA_BOOK_NAME));
        addView.setOnClickListener(this);
        // The button stays disabled until the load succeeds, so a book whose details failed to
        // load can never be added from this screen.
        addView.setEnabled(false);
        loadBook();
    }

    private void loadBook() {
        new ContextTask(this) {
            @Override
            protected Object runTask() throws Exception {
                // Runs on the task's worker thread; an unknown id throws, and the exception
                // reaches onException below.
                return new BookApi().getBookInfo(bookId);
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                Book book = (Book) result;
                titleView.setText(book.getBookTitle());
                // With no author the line is empty, rather than showing the label with nothing
                // after it.
                authorView.setText(StringUtil.isEmpty(book.getBookAuthor()) ? "" : "作者：" + book.getBookAuthor());
                descView.setText(book.getBookDesc());
                ImageLoader.load(book.getGenericBookCoverURL(), book, coverView);
                addView.setEnabled(true);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // The base handling runs first; then the description shows the failure text, and
                // the add button keeps its disabled state.
                super.onException(e);
                descView.setText("书籍信息加载失败");
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == addView) {
            // The button is disabled before the task starts, so a second tap cannot start another
            // add.
            addView.setEnabled(false);
            new AddToShelfTask(this, bookId) {
                @Override
                protected void onSuccess(Object result) throws Exception {
                    String msg = (String) result;
                    ToastUtil.show(BookDetailsActivity.this, msg);
                    // Success is judged from the message text. When it contains 添加成功, the button
                    // shows the book as on the shelf and stays disabled, and RESULT_OK reaches a
                    // caller that opened this screen for a result. Any other message reopens the
                    // button so the user can try again.
                    if (msg.contains("添加成功")) {
                        addView.setText("已在书架");
                        setResult(RESULT_OK);
                    } else {
                        addView.setEnabled(true);
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    addView.setEnabled(true);
                }
            }.setSourceFlag((SF) getIntent().getSerializableExtra(EXTRA_SOURCE_FLAG)).execute();
        }
    }
}
