/*
 * Lays out its children as a grid of square cells three across, with a 6 dp gap between them.
 * setPhotoData rebuilds every child: one photo cell per file up to nine, plus an add cell when
 * fewer than nine are shown. onMeasure sizes each child as a square from the width and the row
 * count, and onLayout places child i at column i % 3, row i / 3. Taps on a delete mark or on the
 * add cell go to the registered listeners.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksjgs.app.libmedia.entity.MediaFile;

import java.io.File;
import java.util.List;

/**
 * 九宫格: the picked photos in rows of three square cells, each with a delete mark; while there
 * are fewer than nine, an add cell follows them.
 */
public class NineGridView extends ViewGroup {

    public interface OnDeleteClickerListener {
        void onDeleteClicker(int position, MediaFile mediaFile);
    }

    public interface OnAddClickListener {
        void onAddClicker();
    }

    /**
     * With MAX photos shown, no add cell is added.
     */
    static final int COLUMNS = 3;
    static final int MAX = 9;

    private final int gap;
    private OnDeleteClickerListener onDeleteClickerListener;
    private OnAddClickListener onAddClickListener;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnDeleteClickerListener(OnDeleteClickerListener listener) {
        onDeleteClickerListener = listener;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        onAddClickListener = listener;
    }

    /** Shows these photos (the first nine). */
    public void setPhotoData(List<MediaFile> photos) {
        removeAllViews();
        // A null list counts as empty, which leaves only the add cell. A list longer than nine
        // shows only its first nine.
        int count = Math.min(MAX, photos == null ? 0 : photos.size());
        for (int i = 0; i < count; i++) {
            addView(photoCell(i, photos.get(i)));
        }
        if (count < MAX) {
            addView(addCell());
        }
        requestLayout();
    }

    private View photoCell(final int position, final MediaFile file) {
        Context context = getContext();
        FrameLayout cell = new FrameLayout(context);
        SimpleDraweeView image = new SimpleDraweeView(context);
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // A photo with no path gets an empty image but still has a delete mark.
        if (file.path != null) {
            image.setImageURI(Uri.fromFile(new File(file.path)));
        }
        cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView delete = new TextView(context);
        delete.setText("×");
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(0x80000000);
        delete.setGravity(Gravity.CENTER);
        // The delete mark is four gaps square, i.e. 24 dp.
        int size = gap * 4;
        cell.addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        // The position and file are captured when the cell is built, so they refer to the list
        // from the last setPhotoData call.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteClickerListener != null) {
                    onDeleteClickerListener.onDeleteClicker(position, file);
                }
            }
        });
        return cell;
    }

    private View addCell() {
        TextView add = new TextView(getContext());
        add.setText("+");
        add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        add.setTextColor(Color.parseColor("#999999"));
        add.setBackgroundColor(Color.parseColor("#F5F5F5"));
        add.setGravity(Gravity.CENTER);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddClickListener != null) {
                    onAddClickListener.onAddClicker();
                }
            }
        });
        return add;
    }

    private int cellSize(int width) {
        // Takes the width left after padding and two gaps and splits it three ways. For example,
        // width 1080 px with no padding and an 18 px gap gives (1080 - 36) / 3 = 348 px per cell;
        // the result is clamped at zero for tiny widths.
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        // Rounds the child count up to whole rows. For example, 4 photos plus the add cell make 5
        // children, giving 2 rows and a height of 2 * 348 + 18 px before padding.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputes the cell size from the final width with the same formula onMeasure used.
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
