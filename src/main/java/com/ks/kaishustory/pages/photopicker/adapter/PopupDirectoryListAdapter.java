/*
 * Feeds a drop-down list of media folders, each row showing a folder name and its file count, plus
 * one leading row that repeats the folder being viewed. Row i above 0 maps to folder i - 1.
 * setCurDirectoryIndex takes a tapped row and makes that folder current; getCurDirectory then
 * returns it, or the first folder before any choice has been made.
 */
package com.ks.kaishustory.pages.photopicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ksjgs.app.libmedia.entity.MediaFileDirectory;

import java.util.List;

/**
 * 换文件夹的弹出列表: 第 0 行是正在看的文件夹, 第 i 行(i > 0)是第 i - 1 个文件夹, 各带文件数。
 */
public class PopupDirectoryListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<MediaFileDirectory> mDirectories;
    /**
     * Null until a row above 0 is chosen.
     */
    private MediaFileDirectory mCurDirectory;

    public PopupDirectoryListAdapter(Context context, List<MediaFileDirectory> directories) {
        mContext = context;
        mDirectories = directories;
    }

    /** 正在看的文件夹: 选过的, 没选过时是第一个(全部) */
    public MediaFileDirectory getCurDirectory() {
        if (mCurDirectory != null) {
            return mCurDirectory;
        }
        return mDirectories == null || mDirectories.isEmpty() ? null : mDirectories.get(0);
    }

    /** 点了第 index 行 */
    public void setCurDirectoryIndex(int index) {
        // Row 0 and rows past the end are ignored. For example, with 3 folders, rows 1 to 3 map to
        // folders 0 to 2.
        if (index > 0 && index - 1 < mDirectories.size()) {
            mCurDirectory = mDirectories.get(index - 1);
        }
    }

    @Override
    public int getCount() {
        // One extra row for the current-folder header: 3 folders give 4 rows, and no folders give
        // no rows at all.
        return mDirectories == null || mDirectories.isEmpty() ? 0 : mDirectories.size() + 1;
    }

    @Override
    public MediaFileDirectory getItem(int position) {
        return position == 0 ? getCurDirectory() : mDirectories.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_popup_directory, parent, false));
        MediaFileDirectory directory = getItem(position);
        // A folder with a null file list shows a count of 0.
        int count = directory.getMediaFilesList() == null ? 0 : directory.getMediaFilesList().size();
        String name = directory.getName() + " (" + count + ")";
        row.setText(position == 0 ? "当前: " + name : name);
        // Only the later row holding the same folder object is highlighted; the header row never
        // is.
        row.setSelected(position > 0 && directory == getCurDirectory());
        return row;
    }
}
