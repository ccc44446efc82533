/*
 * Shows either the shelf or one of its groups in a three-column grid, loading through
 * BookShelfLoader for whichever group the group field holds. loadShelf clears the static
 * needReload flag and starts a load, and showShelf turns its result into cells. Groups and the
 * add-books tile are added only at shelf level. Other code marks the shelf stale through
 * setNeedReload, which reaches the fragment held in the weak current reference; onResume catches
 * any mark made while the tab was not resumed. Tapping a group and pressing back both swap the
 * group field and reload.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.BookShelfStatus;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.task.BookShelfLoader;

/**
 * The main screen's "书架" (shelf) tab: a grid of the shelf's groups and books, then the add-books
 * tile. A group opens its books (back returns to the shelf); a book opens in the reader. The shelf
 * reloads when it is marked for reloading (setNeedReload, notifyRefresh): at once while it shows,
 * else when it next resumes.
 */
public class BookShelfFragment extends MainTabFragment implements AdapterView.OnItemClickListener, MainActivity.KeyDownListener,
        MainActivity.TabSameClickListener {

    /** The add-books tile's book id. */
    private static final String DEFAULT_BOOK_ID = "DEFAULT";

    private static final int COLUMNS = 3;

    /**
     * Static so it can be set when no fragment exists, and volatile so the posted main-thread
     * check sees a write made on another thread.
     */
    private static volatile boolean needReload;

    /**
     * Weak, so this static does not keep a destroyed fragment alive; onCreateView points it at the
     * newest view's fragment.
     */
    private static WeakReference<BookShelfFragment> current = new WeakReference<>(null);

    private final String tag = BookShelfFragment.class.getSimpleName();

    private TextView titleView;
    private GridView grid;
    private BookShelfAdapter adapter;
    /** The group shown; id 0 is the shelf itself (its groups and its ungrouped books). */
    private BookGroup group = new BookGroup();

    /** Marks the shelf for reloading from the database (after a restore or an import). */
    public static void setNeedReload(boolean reload) {
        needReload = reload;
        if (reload) {
            // The reload runs on the main thread; if the fragment is not resumed at that moment,
            // the flag stays set and onResume does the reload instead.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BookShelfFragment shelf = current.get();
                    // needReload is checked again because any load started in the meantime clears
                    // it, which avoids a second load.
                    if (needReload && shelf != null && shelf.isResumed()) shelf.loadShelf();
                }
            });
        }
    }

    /** The shelf's books changed (a book added elsewhere): reload it. */
    public static void notifyRefresh() {
        setNeedReload(true);
    }

    /** Whether the book has news the shelf flags; the book server sends none, so no book has. */
    public static boolean hasUpdate(Book book) {
        return false;
    }

    /** The id of the book last opened in the reader; "" when none. */
    public static String getLastReadBookId() {
        return AppPreferences.getLastReadBookId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fg_book_shelf, container, false);
        titleView = root.findViewById(R.id.fg_book_shelf_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToShelf();
            }
        });
        grid = root.findViewById(R.id.fg_book_shelf_grid);
        int spacing = getResources().getDimensionPixelSize(R.dimen.book_shelf_spacing);
        // The cover width leaves COLUMNS + 1 gaps, one at each edge and one between cells: a
        // 1080-pixel screen with 30-pixel spacing gives (1080 − 120) / 3 = 320.
        adapter = new BookShelfAdapter(getActivity(), (SupperApplication.getScreenWidth() - (COLUMNS + 1) * spacing) / COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).addKeyDownListener(tag, this);
        current = new WeakReference<>(this);
        loadShelf();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needReload) loadShelf();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).removeKeyDownListener(tag);
    }

    private void loadShelf() {
        // The flag is cleared before the load starts, so a mark made during the load triggers
        // another one.
        needReload = false;
        new BookShelfLoader(getActivity(), group) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object result) throws Exception {
                // a result for a group no longer shown, or for a closed tab, is dropped
                if (getGroup() == BookShelfFragment.this.group && isAdded() && result != null) {
                    showShelf((List<Book>) result, getGroups(), getBookTotal());
                }
            }
        }.execute();
    }

    private void showShelf(List<Book> books, List<BookGroup> groups, long bookTotal) {
        List<AdapterItem<AdapterEntity, BookShelfStatus>> items = new ArrayList<>();
        // One status object is shared by every cell of this load.
        BookShelfStatus status = new BookShelfStatus();
        boolean isShelf = group.getGroupId() == 0;
        // Groups are listed only at shelf level and come before the books; inside a group only its
        // books show.
        if (isShelf && groups != null) {
            for (BookGroup g : groups) items.add(new AdapterItem<AdapterEntity, BookShelfStatus>(g, status));
        }
        for (Book book : books) items.add(new AdapterItem<AdapterEntity, BookShelfStatus>(book, status));
        if (isShelf) {
            Book addBooks = new Book();
            // The add-books tile is a Book whose id is DEFAULT_BOOK_ID, which onItemClick
            // recognises; it always comes last.
            addBooks.setBookID(DEFAULT_BOOK_ID);
            items.add(new AdapterItem<AdapterEntity, BookShelfStatus>(addBooks, status));
            // The shelf title uses the loader's total, while a group title counts the books
            // returned, so 12 books gives "‹ name · 12本".
            titleView.setText("书架 · 共" + bookTotal + "本");
        } else {
            titleView.setText("‹ " + group.getGroupName() + " · " + books.size() + "本");
        }
        adapter.setItems(items);
    }

    private void showGroup(BookGroup shown) {
        group = shown;
        loadShelf();
    }

    /** True when a group was shown. */
    private boolean backToShelf() {
        if (group.getGroupId() == 0) return false;
        showGroup(new BookGroup());
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object data = adapter.getItem(position).getData();
        if (data instanceof BookGroup) {
            showGroup((BookGroup) data);
        } else if (data instanceof Book && DEFAULT_BOOK_ID.equals(((Book) data).getBookID())) {
            // books are added from the library tab
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).selectTab(2);
        } else if (data instanceof Book) {
            // This generic Book branch must stay after the tile test, or the add-books tile would
            // open in the reader.
            startActivity(BookReadingActivityNew.createIntent(getActivity(), (Book) data));
        }
    }

    /** Back in a group returns to the shelf. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only by the visible tab, and only while a group is open.
        return keyCode == KeyEvent.KEYCODE_BACK && !isHidden() && backToShelf();
    }

    /** A tap on this tab while it is selected takes the grid back to its top. */
    @Override
    public void onTabSameClick(View view, int tabIndex) {
        if (tabIndex == getTabIndex()) grid.setSelection(0);
    }
}
