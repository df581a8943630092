/*
 * Gets an image file path from either the gallery or the camera and hands it to doAfterGetBitPath.
 * For the camera, the output file is chosen beforehand and remembered in mTakeFile. The gallery
 * returns a Uri, which is resolved to a path or copied into a local file. Each result is matched
 * to its request by its code and ignored unless it came back RESULT_OK.
 */
package com.example.mainlibrary.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 描述：选图片（相册或相机），得到图片文件路径后交给 doAfterGetBitPath
 */
public abstract class UpLoadingBitmapFragment extends LoadingFragment {
    // 子类自己用 1、2、3、200 和权限 100、101
    private static final int REQUEST_PICTURE_SELECT = 1001;
    private static final int REQUEST_PICTURES_TAKE = 1002;
    // 相机照片写入的文件
    private File mTakeFile;

    public UpLoadingBitmapFragment(boolean momentInit) {
        super(momentInit);
    }

    /**
     * 打开相册
     */
    protected void intentPictureSelect() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICTURE_SELECT);
    }

    /**
     * 打开相机，照片写到应用的缓存目录
     */
    protected void intentPicturesTake() {
        File dir = getActivity().getExternalCacheDir();
        // The external cache is preferred, and the internal cache is used when the external one is
        // unavailable. The time in the file name keeps each photo from overwriting an earlier one.
        mTakeFile = new File(dir != null ? dir : getActivity().getCacheDir(),
                "take_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakeFile));
        startActivityForResult(intent, REQUEST_PICTURES_TAKE);
    }

    /**
     * 得到图片的文件路径
     */
    public abstract void doAfterGetBitPath(String localPath);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The length check drops a camera result whose file is empty or was never written, since
        // length() is 0 for a missing file.
        if (requestCode == REQUEST_PICTURES_TAKE && mTakeFile != null && mTakeFile.length() > 0) {
            doAfterGetBitPath(mTakeFile.getAbsolutePath());
        } else if (requestCode == REQUEST_PICTURE_SELECT && data != null && data.getData() != null) {
            String path = toFile(data.getData());
            if (path != null) {
                doAfterGetBitPath(path);
            }
        }
    }

    /**
     * A file Uri gives its path; a content Uri is copied into the cache directory.
     */
    private String toFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            File file = new File(getActivity().getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                // Both streams are closed even when the copy fails partway through.
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy returns null, and onActivityResult then passes nothing on.
            return null;
        }
    }
}
