/*
 * Pre-search panel with two lists of tappable words: hot words fetched from the server and history
 * read from KSStoryDatabaseHelper. Tapping a word writes it into the enclosing SearchActivity's
 * edit box, stores it in history and calls onItemClick with it. History is redrawn when the view
 * is created and after clearing. Hot words are drawn whenever the request succeeds.
 */
package com.ks.kaishustory.pages.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.request.AbstractRequestCallback;
import com.ks.kaishustory.request.HttpRequestHelper;

import java.util.List;

/**
 * 搜索前：热门搜索词和搜索历史，点一个词就搜它
 */
public class SearchBeforeFragment extends Fragment {

    private LinearLayout hotWords;
    private LinearLayout history;
    private View historyTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_before, container, false);
        hotWords = (LinearLayout) view.findViewById(R.id.search_hot_words);
        history = (LinearLayout) view.findViewById(R.id.search_history);
        historyTitle = view.findViewById(R.id.search_history_title);
        view.findViewById(R.id.search_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redrawing right after clearing makes the list and its title match the now-empty
                // store.
                KSStoryDatabaseHelper.getInstance().clearSearchData();
                showHistory();
            }
        });
        // History is local and drawn synchronously before the hot-word request goes out.
        showHistory();
        requestHotWords();
        return view;
    }

    private void requestHotWords() {
        HttpRequestHelper.getHotSearchWords(new AbstractRequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> words) {
                showHotWords(words);
            }
        });
    }

    private void showHotWords(List<String> words) {
        // Drops a reply that arrives after detach, when getContext is null and wordView could not
        // build its TextViews.
        if (hotWords == null || getContext() == null) {
            return;
        }
        // Clearing first means a repeated reply replaces the words rather than appending them.
        hotWords.removeAllViews();
        if (words != null) {
            for (String w : words) {
                hotWords.addView(wordView(w));
            }
        }
    }

    /**
     * 搜索历史（最近的在前），没有历史时不显示标题
     */
    private void showHistory() {
        history.removeAllViews();
        // The returned list may be empty but must not be null, because the loop and isEmpty have
        // no null check.
        List<String> words = KSStoryDatabaseHelper.getInstance().getSearchData();
        for (String w : words) {
            history.addView(wordView(w));
        }
        // The title is hidden when the history is empty, for example right after clearing.
        historyTitle.setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private TextView wordView(final String word) {
        TextView tv = new TextView(getContext());
        tv.setText(word);
        // Text size is in sp, while the padding on the next line is in raw pixels.
        tv.setTextSize(14);
        tv.setPadding(0, 16, 0, 16);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(word);
            }
        });
        return tv;
    }

    /**
     * 选中的词写进搜索框、记进历史，然后显示搜索结果
     */
    private void search(String word) {
        // Outside SearchActivity a tap does nothing, and the word is not recorded either.
        if (!(getActivity() instanceof SearchActivity)) {
            return;
        }
        SearchActivity activity = (SearchActivity) getActivity();
        activity.updateEdit(word);
        // The word is recorded before onItemClick runs. Any duplicate handling is left to the
        // database helper.
        KSStoryDatabaseHelper.getInstance().insertSearchData(word);
        activity.onItemClick(word);
    }
}
