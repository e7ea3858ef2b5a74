/*
 * Stacks three children in a frame: a 180 by 120 dp center-cropped picture, a play symbol of the
 * same size over it, and a length label near the bottom-left. The picture and the video are set
 * separately, through setImageUri and setMediaFile. A tap hands the last MediaFile given, which
 * may be null, to the listener.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksjgs.app.libmedia.entity.MediaFile;

/**
 * 发布页的视频预览: the picked video's picture with a play mark and its length; a tap tells the
 * listener (which opens the video).
 */
public class PublishVideoPreview extends FrameLayout {

    public interface OnVideoPreivewClickListener {
        void onVideoPreivewClick(Object view);
    }

    private final SimpleDraweeView image;
    private final TextView duration;
    private MediaFile mediaFile;
    private OnVideoPreivewClickListener listener;

    public PublishVideoPreview(Context context) {
        this(context, null);
    }

    public PublishVideoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        image = new SimpleDraweeView(context);
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams((int) (180 * density), (int) (120 * density)));
        TextView play = new TextView(context);
        play.setText("▶");
        play.setTextColor(Color.WHITE);
        play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        // Giving the play label the picture's full size lets its centred gravity sit over the
        // middle of the picture.
        addView(play, new LayoutParams((int) (180 * density), (int) (120 * density)));
        play.setGravity(Gravity.CENTER);
        duration = new TextView(context);
        duration.setTextColor(Color.WHITE);
        duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) (6 * density);
        // The 100 dp top margin puts the label's top 20 dp above the bottom edge of the 120 dp
        // picture.
        lp.topMargin = (int) (100 * density);
        addView(duration, lp);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the stored MediaFile rather than the view, and it is
                    // null until setMediaFile is called.
                    listener.onVideoPreivewClick(mediaFile);
                }
            }
        });
    }

    public void setOnVideoPreivewClickListener(OnVideoPreivewClickListener listener) {
        this.listener = listener;
    }

    /** The video; its length (ms, as the media store gives it) shows as m:ss. */
    public void setMediaFile(MediaFile file) {
        mediaFile = file;
        // Integer division drops the milliseconds, e.g. 75500 ms gives 75 s, shown as 1:15. Zero
        // or a null file clears the label.
        long seconds = file == null ? 0 : file.duration / 1000;
        duration.setText(seconds > 0 ? String.format("%d:%02d", seconds / 60, seconds % 60) : "");
    }

    public void setImageUri(Uri uri) {
        image.setImageURI(uri);
    }
}
