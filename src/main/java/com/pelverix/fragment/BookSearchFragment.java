/*
 * Builds a search box and a grid of popular words. The box opens BookSearchActivity empty, and a
 * grid cell opens it with that cell's word. loadKeywords runs once when the view is created and
 * again on each tap of the message. On success it replaces the grid, and on failure it reveals the
 * message. A repeated tap on the selected tab scrolls the grid to its first cell.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.HotWordsAdapter;
import com.pelverix.model.StringItem;
import com.pelverix.task.HotKeywordsTask;

import java.util.List;

/**
 * The main screen's "发现" tab: a search box that opens the search screen, and the words people search
 * most (kept for a while, so they show without the server); a word opens the search screen searching
 * it. When no words can be had, a tap on the message tries again.
 */
public class BookSearchFragment extends MainTabFragment implements AdapterView.OnItemClickListener, MainActivity.TabSameClickListener {

    private GridView grid;
    private HotWordsAdapter adapter;
    private TextView msgView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fg_book_search, container, false);
        root.findViewById(R.id.fg_book_search_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BookSearchActivity.buildIntent(getActivity()));
            }
        });
        grid = root.findViewById(R.id.fg_book_search_grid);
        adapter = new HotWordsAdapter(getActivity());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        msgView = root.findViewById(R.id.fg_book_search_msg);
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadKeywords();
            }
        });
        loadKeywords();
        return root;
    }

    private void loadKeywords() {
        // The message hides at each attempt and shows again only if that attempt fails, so it
        // always reflects the latest try.
        msgView.setVisibility(View.GONE);
        new HotKeywordsTask(getActivity()) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object result) throws Exception {
                // Words that arrive after the fragment was removed are dropped.
                if (!isAdded()) return;
                adapter.clear();
                // Each word is wrapped in a StringItem with a null second argument, replacing the
                // previous grid in one pass before a single refresh.
                for (String word : (List<String>) result) adapter.add(new StringItem(word), null);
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
        // A GridView has no header rows, so the position indexes the adapter directly, and the
        // word is read back from its StringItem.
        String word = ((StringItem) adapter.getItem(position).getData()).getStr();
        startActivity(BookSearchActivity.buildKeywordIntent(getActivity(), word));
    }

    /** A tap on this tab while it is selected takes the grid back to its top. */
    @Override
    public void onTabSameClick(View view, int tabIndex) {
        if (tabIndex == getTabIndex()) grid.setSelection(0);
    }
}
