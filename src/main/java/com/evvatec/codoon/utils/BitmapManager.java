/*
 * Shows network images in ImageViews by looking each URL up in three places in turn. First comes
 * an in-memory map of soft references; then, when isLocalStoreFile is true, a file under DIR; only
 * then is the image downloaded on a fixed pool of ten threads. Both cache tiers key the image by
 * picName(url), so a bitmap found on disk or downloaded is stored under the key the next lookup
 * uses. loadBitmap records the wanted URL for each view in imageMap, and the download Handler
 * applies a result only if the view still maps to that URL; the second overload also resizes the
 * view through setPareams.
 */
package com.evvatec.codoon.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步下载图片
 */
public enum BitmapManager {
    INSTANCE;

    private static final String TAG = BitmapManager.class.getSimpleName();
    private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 1; // 缓存所需的最小SD卡剩余空间(MB)
    /**
     * Bytes per megabyte; freeSpaceOnSd divides by it to report whole megabytes.
     */
    private static int MB = 1024 * 1024;
    public static String DIR = Environment.getExternalStorageDirectory()
            .getPath()
            + "/Android/data/com.evvatec.codoon" + "/gamecache/image";//缓存的照片路径

    /**
     * Weak keys drop an entry once its view is garbage collected; the value is the last URL
     * requested for that view, which the download handlers compare against to discard stale
     * results.
     */
    private Map<ImageView, String> imageMap = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());//ImageView对应的图片url
    /**
     * Read on the calling thread and written from pool threads in downloadBitmap, hence the
     * synchronized wrapper; once a soft reference is cleared, lookups fall through to disk or
     * network.
     */
    private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());// 软引用，图片占用的地方很大，如果不够用，就把引用放出去
    /**
     * At most ten downloads run at once; further submissions wait in the pool's queue.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(10);

    /**
     * 加载显示网络图片
     *
     * @param url              路径
     * @param imageView        ImageView
     * @param defaultImageId   显示加载图片
     * @param isLocalStoreFile 是否存储本地
     */
    public void loadBitmap(String url, ImageView imageView, int defaultImageId, boolean isLocalStoreFile) {
        if (imageView == null) return;
        if (url == null) {
            imageView.setImageResource(defaultImageId);
            return;
        }
        Bitmap bp;
        // Recording the URL before any lookup means an earlier download still pending for this
        // same view finds a different URL when it finishes and leaves the view alone.
        imageMap.put(imageView, url);// 保存这个ImageView，根据url下载完毕后再回来找到它
        bp = getBitmapFromCache(url);// 先从缓存中找图片
        if (bp != null) {
            imageView.setImageBitmap(bp);
            imageView.setVisibility(View.VISIBLE);
            return;
        }
        if (isLocalStoreFile) {//是否下载存储本地文件
            bp = getLocalBitmap(url);//缓存不存在，从本地文件获取
        }

        // A disk hit is promoted into the memory cache under the same picName key, so the next
        // call for this URL returns at the cache step.
        if (bp != null) {// 取到图片，添加到软引用
            imageView.setImageBitmap(bp);
            imageView.setVisibility(View.VISIBLE);
            String name = picName(url);
            cache.put(name, new SoftReference<>(bp));
            return;
        }
        // The placeholder stays until the handler receives the download, and is set again if the
        // download fails.
        imageView.setImageResource(defaultImageId);
        startThreadDownImg(url, imageView, defaultImageId, isLocalStoreFile);// 开启线程下载图片
    }

    /**
     * 加载显示网络图片（按图片宽高比例调整显示大小）
     *
     * @param url              路径
     * @param imageView        ImageView
     * @param defaultImageId   显示加载图片
     * @param isLocalStoreFile 是否存储本地
     * @param length           长或宽
     * @param isWidth          显示宽(true)或者显示高(false)
     */
    public void loadBitmap(String url, ImageView imageView, int defaultImageId, boolean isLocalStoreFile, int length, boolean isWidth) {
        if (imageView == null) return;
        if (url == null) {
            imageView.setImageResource(defaultImageId);
            return;
        }
        Bitmap bp;
        imageMap.put(imageView, url);// 保存这个ImageView，根据url下载完毕后再回来找到它
        bp = getBitmapFromCache(url);// 先从缓存中找图片
        if (bp != null) {
            imageView.setImageBitmap(bp);
            // All three paths (cache, disk, download) resize the view after setting the bitmap, so
            // every image shown through this overload gets the fixed length on one side.
            setPareams(bp.getWidth(), bp.getHeight(), length, imageView, isWidth);
            imageView.setVisibility(View.VISIBLE);
            return;
        }
        if (isLocalStoreFile) {//是否下载存储本地文件
            bp = getLocalBitmap(url);//缓存不存在，从本地文件获取
        }
        if (bp != null) {// 取到图片，添加到软引用
            imageView.setImageBitmap(bp);
            setPareams(bp.getWidth(), bp.getHeight(), length, imageView, isWidth);
            imageView.setVisibility(View.VISIBLE);
            String name = picName(url);
            cache.put(name, new SoftReference<>(bp));
            return;
        }
        imageView.setImageResource(defaultImageId);
        startThreadDownImgAndParenm(url, imageView, defaultImageId, isLocalStoreFile, length, isWidth);// 开启线程下载图片
    }

    /**
     * 调整宽高
     *
     * @param width
     * @param height
     * @param length
     * @param imageView
     * @param isWidth
     */
    public static void setPareams(int width, int height, int length, ImageView imageView, boolean isWidth) {
        // Keeps the bitmap's aspect ratio with one side fixed to length. Example: a 400x300 bitmap
        // with length 200 and isWidth true gives 200x150; with isWidth false it gives 266x200,
        // since 400/300*200 = 266.67 is truncated by the int casts below.
        float picWidth;
        float picHeight;
        if (isWidth) {// 固定宽度，按比例计算高度
            picWidth = length;
            // A zero width makes this quotient infinite, or NaN when height is also zero, which
            // the int casts turn into Integer.MAX_VALUE or 0.
            picHeight = (float) height / width * length;
        } else {
            picWidth = (float) width / height * length;
            picHeight = length;
        }
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();//设置显示宽度
        // Params the view already has keep their kind, which its parent's layout casts to; only
        // their size changes.
        if (layoutParams != null) {
            layoutParams.width = (int) picWidth;
            layoutParams.height = (int) picHeight;
            imageView.setLayoutParams(layoutParams);
            return;
        }
        // Without params, LinearLayout params are tried first; RelativeLayout and then FrameLayout
        // params are used only if setting the previous kind throws ClassCastException.
        try {
            layoutParams = new LinearLayout.LayoutParams((int) picWidth, (int) picHeight);
            imageView.setLayoutParams(layoutParams);
        } catch (ClassCastException e) {
            try {
                layoutParams = new RelativeLayout.LayoutParams((int) picWidth, (int) picHeight);
                imageView.setLayoutParams(layoutParams);
            } catch (ClassCastException e1) {
                layoutParams = new FrameLayout.LayoutParams((int) picWidth, (int) picHeight);
                imageView.setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * 从缓存中获取图片
     *
     * @param url URL地址（图片名）
     * @return
     */
    private Bitmap getBitmapFromCache(String url) {
        // Returns null both when the key is absent and when the soft reference has been cleared;
        // callers treat either as a miss.
        Bitmap bitmap = null;
        String name = picName(url);
        if (cache.containsKey(name)) {
            bitmap = cache.get(name).get();
        }
        return bitmap;
    }

    /**
     * 从本地中获取图片
     *
     * @param url url地址（图片名）
     * @return
     */
    private Bitmap getLocalBitmap(String url) {
        Bitmap bitmap = null;
        String name = picName(url);
        if (name == null || name.equals("null")) {//名称错误
            return null;
        }
        if (exist(name)) {//从SD里面获取
            // decodeFile yields null for a file it cannot decode, which sends the caller on to a
            // fresh download.
            bitmap = BitmapFactory.decodeFile(DIR + "/" + name);
        }
        return bitmap;
    }

    /**
     * 下载并显示网络图片
     *
     * @param url
     * @param imageView
     * @param defaultImageId
     * @param isLocalStoreFile
     */
    private void startThreadDownImg(final String url, final ImageView imageView, final int defaultImageId, final boolean isLocalStoreFile) {
        // A Handler built without a Looper binds to the calling thread's Looper, so loadBitmap
        // must run on a thread that has one, normally the UI thread; handleMessage then runs
        // there, where the view may be touched.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                String tag = imageMap.get(imageView);
                // Skips the result when the view has since been given another URL or its imageMap
                // entry is gone.
                if (tag != null && tag.equals(url)) {
                    if (message.obj != null) {
                        imageView.setImageBitmap((Bitmap) message.obj);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setImageResource(defaultImageId);
                    }
                }

            }
        };
        pool.submit(new Runnable() {
            public void run() {
                // Runs on a pool thread; only the Message crosses back to the handler's thread.
                Bitmap bitmap = downloadBitmap(url, isLocalStoreFile);
                Message message = Message.obtain();
                // A null bitmap, from a download or decode failure, makes the handler restore the
                // placeholder.
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 下载并显示网络图片，并按比例调整大小
     *
     * @param url
     * @param imageView
     * @param defaultImageId
     * @param isLocalStoreFile
     */
    private void startThreadDownImgAndParenm(final String url, final ImageView imageView, final int defaultImageId, final boolean isLocalStoreFile, final int length, final boolean isWidth) {
        // Same flow as startThreadDownImg, except that a successful result also resizes the view
        // through setPareams.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                String tag = imageMap.get(imageView);
                if (tag != null && tag.equals(url)) {
                    if (message.obj != null) {
                        Bitmap bp = (Bitmap) message.obj;
                        imageView.setImageBitmap(bp);
                        setPareams(bp.getWidth(), bp.getHeight(), length, imageView, isWidth);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setImageResource(defaultImageId);
                    }
                }

            }
        };
        pool.submit(new Runnable() {
            public void run() {
                Bitmap bitmap = downloadBitmap(url, isLocalStoreFile);
                Message message = Message.obtain();
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 下载图片
     *
     * @param url
     * @param isLocalStoreFile
     * @return
     */
    private Bitmap downloadBitmap(String url, boolean isLocalStoreFile) {
        // Any exception, whether from the URL, the network, the cast or decoding, is swallowed and
        // null returned, which the handlers show as the placeholder.
        try {
            String name = picName(url);
            if (name == null || name.equals("null")) {//名称错误
                return null;
            }
            URL imgUrl = new URL(url);
            InputStream in = (InputStream) imgUrl.getContent();
            // decodeStream returns null for data it cannot decode; that null is still cached
            // below, so later lookups see a miss, and saveImgToSd skips a null bitmap.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            cache.put(name, new SoftReference<>(bitmap));
            if (isLocalStoreFile) {
                // The name holds only digits and possibly a leading '-', which URLEncoder leaves
                // unchanged, so the file written matches the path that exist and getLocalBitmap
                // look up.
                saveImgToSd(bitmap, URLEncoder.encode(name));//保存图片
            }
            return bitmap;
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 根据url路径生产本地文件名
     *
     * @param url
     * @return
     */
    private String picName(String url) {
        // Distinct URLs get the same name when their encoded forms share a hash code; the decimal
        // hash may be negative, so a name can begin with '-'.
        return URLEncoder.encode(url).hashCode() + "";
    }

    /**
     * 保存图片到SD卡中
     *
     * @param bm
     * @param url
     */
    private static void saveImgToSd(Bitmap bm, String url) {
        //图片存储有效
        if (!(url == null || url.equals("null") || bm == null || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd())) {
            //如果SD卡挂载读写可用
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // Reached only with a non-null bitmap and name, at least
                // FREE_SD_SPACE_NEEDED_TO_CACHE megabytes free, and external storage mounted for
                // reading and writing.
                File path = new File(DIR);
                if (!path.exists()) {//判断路径是否存在，不存在创建新的文件夹
                    // mkdirs also creates missing parent folders; if it fails, opening the stream
                    // below throws FileNotFoundException, which is swallowed.
                    path.mkdirs();
                }
                File file = new File(DIR + "/" + url);
                try {
                    if (!file.exists()) {//判断文件是否存在，不存在创建文件
                        file.createNewFile();
                    }
                    // Opening the stream truncates an existing file, so a repeat download
                    // overwrites the earlier copy.
                    OutputStream outStream = new FileOutputStream(file);
                    // Text after the last '_' (the whole name if there is none) picks PNG when it
                    // equals "png", as does a bitmap with alpha, so transparency is kept;
                    // otherwise JPEG. PNG ignores the quality value of 80.
                    if (url.substring(url.lastIndexOf("_") + 1).toLowerCase().equals("png") || bm.hasAlpha()) {

                        bm.compress(Bitmap.CompressFormat.PNG, 80, outStream);
                    } else {
                        bm.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
                    }
                    outStream.flush();
                    outStream.close();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 计算SD卡上的剩余空间
     *
     * @return
     */
    private static int freeSpaceOnSd() {
        // Free space is available blocks times block size, truncated to whole megabytes: 1,572,864
        // free bytes is 1.5 MB and returns 1, while anything under 1 MB returns 0 and blocks
        // saving.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
                .getBlockSize()) / MB;
        return (int) sdFreeMB;
    }

    /**
     * 判断本地是否存在指定图片
     *
     * @param url url（图片名）
     * @return
     */
    private boolean exist(String url) {
        // Checks the same DIR path that getLocalBitmap decodes and saveImgToSd writes.
        File file = new File(DIR + "/" + url);
        return file.exists();
    }
}
