package com.ks.kaishustory.pages;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.shortvoice.ShortVoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the comment, publish and works tests share: the rows of a screen's list as the user sees
 * them (the visible texts of each data row, headers left out), and the voice being recorded.
 */
public final class CommentScreens {

    private CommentScreens() {
    }

    public static RecyclerView list(Activity screen) {
        // Laid out first, so rows match the current data before they are read.
        return laidOut((RecyclerView) screen.findViewById(R.id.recyclerView));
    }

    /** The list with its rows laid out for its current data. */
    public static RecyclerView laidOut(RecyclerView list) {
        // Laid out at its own size, not a tall one, so only rows that fit have views.
        // findViewByPosition gives null for the others.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    /**
     * Gives {header count, data count}. Data rows start after the headers. An adapter that is not
     * a RecyclerArrayAdapter must be a BaseQuickAdapter.
     */
    private static int[] dataRange(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter instanceof RecyclerArrayAdapter) {
            RecyclerArrayAdapter a = (RecyclerArrayAdapter) adapter;
            return new int[]{a.getHeaderCount(), a.getCount()};
        }
        BaseQuickAdapter a = (BaseQuickAdapter) adapter;
        return new int[]{a.getHeaderLayoutCount(), a.getData().size()};
    }

    /** The view of the index-th data row. */
    public static View row(Activity screen, int index) {
        RecyclerView list = list(screen);
        // With one header, data row 0 is adapter position 1.
        View row = list.getLayoutManager().findViewByPosition(dataRange(list)[0] + index);
        assertNotNull("row " + index + " not shown", row);
        return row;
    }

    /** Each data row's visible texts, joined by " | ". */
    public static List<String> rowTexts(Activity screen) {
        RecyclerView list = list(screen);
        int[] range = dataRange(list);
        List<String> rows = new ArrayList<>();
        // There is one entry per data row. A row with no view gives "".
        for (int i = 0; i < range[1]; i++) {
            View row = list.getLayoutManager().findViewByPosition(range[0] + i);
            StringBuilder text = new StringBuilder();
            if (row != null) {
                collect(row, text);
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder text) {
        // Only the view's own visibility is checked. INVISIBLE and GONE both skip its subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The separator goes only between texts, for example "Tom | 3".
            text.append(text.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Taps the view with the id in the index-th data row. */
    public static void clickInRow(Activity screen, int index, int id) {
        row(screen, index).findViewById(id).performClick();
    }

    /**
     * The file of the voice that owner's ShortVoiceRecorder is recording (the microphone writes
     * nothing here, so a test puts the voice's bytes in it).
     */
    public static File recordingFile(Object owner) {
        try {
            // Only fields declared on the owner's own class and of exactly this type are searched.
            // The first such field is used.
            for (java.lang.reflect.Field f : owner.getClass().getDeclaredFields()) {
                if (f.getType() == ShortVoiceRecorder.class) {
                    f.setAccessible(true);
                    String path = ((ShortVoiceRecorder) f.get(owner)).getUploadPath();
                    // A null upload path means no voice is being recorded.
                    assertNotNull("not recording", path);
                    return new File(path);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no recorder in " + owner);
    }

    /** Taps the view showing the text in the screen's window (DialogPlus dialogs show there). */
    public static void clickText(Activity screen, String label) {
        // The decor view holds whatever was added to this window, dialogs included.
        View view = find(screen.getWindow().getDecorView(), label);
        assertNotNull("no " + label, view);
        view.performClick();
    }

    private static View find(View view, String label) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched last to first, so when two views show the text, the one added
            // later (drawn on top) is tapped.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
