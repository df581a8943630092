/*
 * Keeps a row of picture thumbnails that ends in an add button. addImageView decodes each picture
 * at a reduced sample size, inserts a square CENTER_CROP thumbnail just before the add button, and
 * appends its path, so the path list matches the thumbnail order. A click on the add button is
 * passed, with the context, to the listener given to setAddBitmapOnClickListener.
 */
package com.example.mainlibrary.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.mainlibrary.utils.common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：一排已选图片，最后是"添加"按钮。
 * Each added picture becomes a thumbnail in front of the add button; the paths are kept in order.
 */
public class LoadBitmapLayout {
    // 缩略图边长 dp
    private static final float THUMB_DP = 70.0F;
    private Context mContext;
    private LinearLayout mContainer;
    private ImageView mAddButton;
    private List<String> mBitpath = new ArrayList<String>();

    public interface AddBitmapOnClickListener {
        void add(Context ct);
    }

    /**
     * @param container holds the thumbnails and addButton
     */
    public LoadBitmapLayout(Context context, LinearLayout container, ImageView addButton) {
        this.mContext = context;
        this.mContainer = container;
        this.mAddButton = addButton;
    }

    public void setAddBitmapOnClickListener(final AddBitmapOnClickListener listener) {
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.add(mContext);
            }
        });
    }

    /**
     * Shows the picture at path in front of the add button.
     */
    public void addImageView(String path) {
        int size = DensityUtil.dip2px(mContext, THUMB_DP);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while the shorter side divided by the next sample still reaches the
        // thumbnail size, so the decoded short side stays at least size pixels. Example: with size
        // 210 and a short side of 1000, 1000/2=500 gives 2, 1000/4=250 gives 4, and 1000/8=125
        // stops the loop, which leaves sample 4 and a 250-pixel short side.
        while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(BitmapFactory.decodeFile(path, opts));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = DensityUtil.dip2px(mContext, 5.0F);
        // Inserting at the add button's current index pushes the button one place right, so it
        // stays last and the thumbnails keep their adding order.
        mContainer.addView(image, mContainer.indexOfChild(mAddButton), params);
        mBitpath.add(path);
    }

    public List<String> getBitpath() {
        return mBitpath;
    }
}
