/*
 * Shows a grid of media files, with an optional first cell for the camera, and keeps a list of the
 * selected files in the order they were picked. The cell list fills lazily: getItemCount and
 * getPhotoList both call loadFirstDirectory, which copies the first directory's files the first
 * time the directory list is non-empty and preselects files whose paths are among the original
 * paths. Tapping a corner check toggles that file and redraws every cell so the order numbers stay
 * right. Tapping the cell itself goes to the preview listener, or toggles when there is none. The
 * camera cell only calls its own listener.
 */
package com.ks.kaishustory.pages.photopicker.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ksjgs.app.libmedia.entity.MediaFile;
import com.ksjgs.app.libmedia.entity.MediaFileDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图(或视频)的格子: 第一格可以是拍摄, 其余是当前文件夹的文件, 右上角的圈选中或取消(按点的先后记下),
 * 点格子本身预览。开始时显示第一个文件夹(全部), 原来选过的(originalPhotos 里的路径)是选中的。
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemCheckListener {
        /** 选中(isAdd)或取消了第 position 格的文件; mediaFileList 是选中的全部 */
        void OnItemCheck(List<MediaFile> mediaFileList, boolean isAdd, int position);
    }

    /**
     * The directory argument is always null from this adapter. photos is the adapter's own live
     * list, and position indexes it with the camera cell already skipped.
     */
    public interface OnPhotoClickListener {
        void onClick(MediaFileDirectory directory, List<MediaFile> photos, int position, String mFilePath);
    }

    public interface OnCameraClickListener {
        void onClick();
    }

    /**
     * Position 0 is TYPE_CAMERA only while the camera cell is shown; every other position is
     * TYPE_PHOTO.
     */
    static final int TYPE_CAMERA = 1;
    static final int TYPE_PHOTO = 2;

    private final Context mContext;
    private final List<MediaFileDirectory> mDirectories;
    private final List<MediaFile> mPhotos = new ArrayList<>();
    /**
     * Files in the order they were picked. A file's index plus one is the number drawn in its
     * check.
     */
    private final List<MediaFile> mSelected = new ArrayList<>();
    private final List<String> mOriginalPhotos;
    private final int mColumn;
    /**
     * Set once a non-empty directory list has been copied into mPhotos, so later calls never copy
     * again.
     */
    private boolean mLoaded;
    private boolean mShowCamera = true;
    private boolean mPreviewEnable = true;
    private OnItemCheckListener mOnItemCheckListener;
    private OnPhotoClickListener mOnPhotoClickListener;
    private OnCameraClickListener mOnCameraClickListener;

    public PhotoGridAdapter(Context context, List<MediaFileDirectory> directories, ArrayList<String> originalPhotos, int column) {
        mContext = context;
        mDirectories = directories;
        // A null list of original paths becomes empty, so the contains checks in
        // loadFirstDirectory need no null test.
        mOriginalPhotos = originalPhotos == null ? new ArrayList<String>() : originalPhotos;
        mColumn = column;
    }

    public void setShowCamera(boolean showCamera) {
        mShowCamera = showCamera;
    }

    public void setPreviewEnable(boolean previewEnable) {
        mPreviewEnable = previewEnable;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        mOnItemCheckListener = listener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        mOnPhotoClickListener = listener;
    }

    public void setOnCameraClickListener(OnCameraClickListener listener) {
        mOnCameraClickListener = listener;
    }

    /** 格子里现在的文件(换文件夹时就地换掉它的内容) */
    public List<MediaFile> getPhotoList() {
        loadFirstDirectory();
        return mPhotos;
    }

    public List<MediaFile> getSelectMediaFileList() {
        return mSelected;
    }

    public int getSelectedItemCount() {
        return mSelected.size();
    }

    /**
     * Builds a new list of paths in selection order. Changing it does not change the selection.
     */
    public ArrayList<String> getSelectedPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaFile file : mSelected) {
            paths.add(file.path);
        }
        return paths;
    }

    /** 选中它, 已选中时取消 */
    public void toggleSelection(MediaFile file) {
        // remove reports whether the file was there. Only when it was not is the file appended, so
        // selecting it again puts it at the end of the order.
        if (!mSelected.remove(file)) {
            mSelected.add(file);
        }
    }

    /** 文件夹第一次有了内容时显示第一个(全部), 选中原来选过的 */
    private void loadFirstDirectory() {
        // An empty or missing directory list returns without setting mLoaded. The copy then
        // happens on the first call after the list gets content, as when a loader fills a shared
        // list and calls notifyDataSetChanged.
        if (mLoaded || mDirectories == null || mDirectories.isEmpty()) {
            return;
        }
        mLoaded = true;
        mPhotos.addAll(mDirectories.get(0).getMediaFilesList());
        for (MediaFile file : mPhotos) {
            // The contains check on mSelected keeps a file from being added twice.
            if (mOriginalPhotos.contains(file.path) && !mSelected.contains(file)) {
                mSelected.add(file);
            }
        }
    }

    private int cameraCount() {
        return mShowCamera ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        loadFirstDirectory();
        // For example, with the camera shown and 10 files, the grid has 11 cells.
        return cameraCount() + mPhotos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < cameraCount() ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo_grid, parent, false);
        // Cell height is the screen width divided by the column count; for example, 1080 / 4 gives
        // 270 px. max(1, ...) keeps a column count of 0 from dividing by zero.
        int size = parent.getResources().getDisplayMetrics().widthPixels / Math.max(1, mColumn);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View cell = holder.itemView;
        SimpleDraweeView image = (SimpleDraweeView) cell.findViewById(R.id.photo_cell_image);
        TextView check = (TextView) cell.findViewById(R.id.photo_cell_check);
        TextView label = (TextView) cell.findViewById(R.id.photo_cell_label);
        if (getItemViewType(position) == TYPE_CAMERA) {
            // Clearing the image and hiding the check matter because a holder can be reused
            // between photo and camera cells.
            image.setImageURI((Uri) null);
            check.setVisibility(View.GONE);
            label.setText("拍摄");
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCameraClickListener != null) {
                        mOnCameraClickListener.onClick();
                    }
                }
            });
            return;
        }
        // Shifts past the camera cell: with it shown, grid position 1 is mPhotos index 0.
        final MediaFile file = mPhotos.get(position - cameraCount());
        image.setImageURI(Uri.fromFile(new File(file.path)));
        // duration is in milliseconds; for example, 125000 ms gives 125 s and the label "2:05".
        // Photos get an empty label, so a reused cell loses its old text.
        long seconds = file.duration / 1000;
        label.setText(file.type == MediaFile.video ? String.format("%d:%02d", seconds / 60, seconds % 60) : "");
        check.setVisibility(View.VISIBLE);
        // For example, after picking A then B, A shows 1 and B shows 2. Unpicking A makes B show
        // 1, which is why check redraws the whole grid.
        int order = mSelected.indexOf(file);
        check.setText(order >= 0 ? String.valueOf(order + 1) : "");
        check.setSelected(order >= 0);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind time, so it matches where
                // the holder is now.
                check(file, holder.getAdapterPosition());
            }
        });
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position minus the camera cell gives the index into
                // mPhotos.
                int index = holder.getAdapterPosition() - cameraCount();
                if (mPreviewEnable && mOnPhotoClickListener != null) {
                    mOnPhotoClickListener.onClick(null, mPhotos, index, file.path);
                } else {
                    check(file, holder.getAdapterPosition());
                }
            }
        });
    }

    private void check(MediaFile file, int position) {
        // isAdd must be taken before toggling, since toggling flips the answer.
        boolean isAdd = !mSelected.contains(file);
        toggleSelection(file);
        // Redraws every cell because removing one selection renumbers all the ones picked after
        // it.
        notifyDataSetChanged();
        if (mOnItemCheckListener != null) {
            // The listener gets the adapter's own selection list, not a copy.
            mOnItemCheckListener.OnItemCheck(mSelected, isAdd, position);
        }
    }
}
