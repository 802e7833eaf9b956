/*
 * Loads bitmaps by URL through three tiers: an in-memory LruCache whose evicted entries fall into
 * a map of soft references, a file at a path the caller gives, and, for one overload, an HTTP
 * download. Memory hits return at once. Misses queue work on a three-thread pool, and results
 * reach the caller's OnImageLoaderListener as LoadImageRunable objects posted through mHandler.
 * Downloaded bytes are decoded, optionally reshaped by an OnImageHandlerListener, written to the
 * path and cached. The shared instance is created by whichever of getInstance or init runs first;
 * later init calls change nothing.
 */
package com.lanvanix.alock.common.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;

import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.net.HttpAdapter;
import com.lanvanix.alock.net.IConnectListener;
import com.lanvanix.alock.net.operator.IHttpOperator;
import com.lanvanix.alock.net.request.THttpRequest;
import com.lanvanix.alock.net.response.BasicResponse;
import com.lanvanix.alock.net.response.IResponse;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 加载图片辅助类
 * 功能：
 *      1.将图片添加至2级缓存(内存，sdcard缓存) 提高get->set流程效率
 *      2.内存缓存采用软引用机制
 *      3.自动根据Key/Value管理加载图片的过程
 *      4.<b>注：这里是通过内存缓存->本地sdcard缓存->网络加载</b>
 */
public class ImageLoaderManager {
  
  /** 默认5M */
  private static final int DEFAULT_SIZE = 5*1024*1024;
  /**
   * Bound to the Looper of the thread that constructs the manager, so every posted callback runs
   * on that thread.
   */
  private Handler mHandler = new Handler();
  /**
   * Three workers run the file and loader stages queued by execThread; further tasks wait in the
   * pool's queue.
   */
  private ExecutorService mExecutors = Executors.newFixedThreadPool(3);
  /**
   * Strong cache whose budget is counted in bitmap bytes (see sizeOf), not in entries.
   */
  private LruCache<String, Bitmap> mLruCache;
  /**
   * Second-chance store for bitmaps squeezed out of mLruCache, which the GC may clear; entries are
   * only ever added here, never removed.
   */
  private HashMap<String, SoftReference<Bitmap>> mHashMap = new HashMap<String, SoftReference<Bitmap>>();
  /**
   * Created on the first network load with that call's context and reused by every later load.
   */
  private HttpAdapter mHttpAdapter;
  
  private static ImageLoaderManager sInstance;
  /**
   * 在线程池中执行线程
   * 
   * @param runn
   */
  public void execThread(Runnable runn) {
    mExecutors.execute(runn);
  }
  
  /**
   * 取得基本类对象
   * @return
   */
  public static ImageLoaderManager getInstance() {
    // Passes -1 so the constructor picks DEFAULT_SIZE; if init ran first, its size is kept.
    if (sInstance==null) {
      sInstance = new ImageLoaderManager(-1);
    }
    return sInstance;
  }
  
  public static void init(int cacheSize) {
    // Only takes effect before the instance exists. cacheSize is in bytes, as sizeOf measures it,
    // and -1 selects the 5 MB default.
    if (sInstance==null) {
      sInstance = new ImageLoaderManager(cacheSize);
    }
  }
  
  /**
   * 默认采用软引用机制缓存图片
   */
  private ImageLoaderManager(int cacheSize) {
    // -1 means default: 5*1024*1024 = 5242880 bytes.
    if (cacheSize==-1) {
      cacheSize  = DEFAULT_SIZE;
    }
    mLruCache = new LruCache<String, Bitmap>(cacheSize) {

      @Override
      protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
      {
        // Only removals made to free space reach the soft map; explicit removes and same-key
        // replacements (evicted false) are dropped.
        if (evicted) {
          mHashMap.put(key, new SoftReference<Bitmap>(oldValue));
        }
        
      }

      @Override
      protected int sizeOf(String key, Bitmap value)
      {
        // Weighs each entry by its pixel data; for example, a 100x200 ARGB_8888 bitmap has 400 row
        // bytes and counts 400*200 = 80000 bytes against the budget.
        return value.getRowBytes()*value.getHeight();
      }
    };
  }
  
  /**
   * 加载线程
   * 
   */
  public static class LoadImageRunable implements Runnable {
    /**
     * Carries a finished result to the listener; it is posted through mHandler so onLoadFinish
     * runs on that handler's thread.
     */
    private OnImageLoaderListener mLoaderListener;
    private String mUrl;
    private Bitmap mBitmap;
    
    public LoadImageRunable(String url, Bitmap bitmap, OnImageLoaderListener listener) {
      mUrl = url;
      mBitmap = bitmap;
      mLoaderListener = listener;
    }
    
    @Override
    public void run()
    {
      // A null listener makes the posted task do nothing.
      if (mLoaderListener!=null) {
        mLoaderListener.onLoadFinish(mBitmap, mUrl);
      }
    }
    
  }
  
  /**
   * 从内存(LruCache及软引用)取得图片资源
   * @param url
   * @return
   */
  public Bitmap loadBitmapFromMemory(String url) {
    Bitmap bitmap = null;
    // A null or empty url returns null without touching either cache.
    if (!TextUtils.isEmpty(url)) {
      bitmap = mLruCache.get(getKey(url));
      // Falls back to the soft map when the LRU misses or holds a recycled bitmap; a hit found
      // there is returned but not put back into mLruCache.
      if (bitmap==null || bitmap.isRecycled()) {
        SoftReference<Bitmap> softBitmap = mHashMap.get(getKey(url));
        if (softBitmap!=null) {
          bitmap = softBitmap.get();
          // A cleared reference or a recycled bitmap counts as a miss.
          if (bitmap==null || bitmap.isRecycled()) {
            bitmap = null;
          }
        }
      }
    }
    return bitmap;
  }
  
  /**
   * 存入内存
   * 
   * @param url
   * @param bitmap
   */
  public void saveBitmapToMemory(String url, Bitmap bitmap) {
    // Null or recycled bitmaps and empty urls are ignored, so callers can pass a failed decode
    // result straight in.
    if (bitmap!=null && !bitmap.isRecycled() && !TextUtils.isEmpty(url)) {
      mLruCache.put(getKey(url), bitmap);
    }
  }
  
  /**
   * 从SD卡取得图片资源
   * 
   * @param url url
   * @param path sdcard路径
   * @param isSaveToCache 是否存入内存
   * @return
   */
  public Bitmap loadBitmapFromSdcard(String url, String path, boolean isSaveToCache) throws OutOfMemoryError
  {
    Bitmap bitmap = null;
    try {
      // decodeFile returns null for a missing or undecodable file, and callers treat that as a
      // miss. OutOfMemoryError is rethrown for the caller to handle, while other exceptions are
      // logged and yield null.
      bitmap = BitmapFactory.decodeFile(path);
      if (isSaveToCache) {
        saveBitmapToMemory(url, bitmap);
      }
    } catch (OutOfMemoryError e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }
  
  /**
   * 保存到SD卡
   * 
   * @param url
   * @param path
   * @param bitmap
   */
  public void saveBitmapToSdcard(String url, String path, Bitmap bitmap, byte[] bt, boolean isSaveToCache) {
    // A null bitmap writes nothing and caches nothing.
    if (bitmap!=null) {
      boolean isSuccessed = false;
      // When the bitmap carries a nine-patch chunk, the downloaded bytes bt are written unchanged.
      // Otherwise the bitmap is re-encoded as PNG, so edits made by onImageHandle are saved only
      // in that case.
      byte[] chunks = bitmap.getNinePatchChunk();
      if (chunks!=null && chunks.length>0) {
        isSuccessed = FileUtil.saveByteToSDFile(bt, path);
      } else {
        isSuccessed = FileUtil.saveBitmapToSDFile(bitmap, path, Bitmap.CompressFormat.PNG);
      }
      // A failed write deletes the path, so a partial file is not decoded later as if it were a
      // cached copy.
      if (!isSuccessed) {
        FileUtil.deleteFile(path);
      }
      if (isSaveToCache) {
        saveBitmapToMemory(url, bitmap);
      }
    }
  }
  
  /**
   * 从网络加载图片
   * 
   * @param context
   * @param url
   * @param path
   * @param loaderListener
   * @param handlerListener
   */
  public void loadBitmapFromNet(final Context context, final String url, final String path, 
      final boolean isSaveToCache, final OnImageLoaderListener loaderListener, final OnImageHandlerListener handlerListener) {
    try
    {
      THttpRequest request = new THttpRequest(url, new IConnectListener() {
        
        @Override
        public void onStart(THttpRequest request)
        {
        }
        
        @Override
        public void onFinish(THttpRequest request, IResponse response)
        {
          try {
            // The operator set below wraps the body as bytes, which is why the response is cast to
            // byte[].
            byte[] retBt = (byte[]) response.getResponse();
            // An undecodable body yields null; saveBitmapToSdcard ignores it, and the listener
            // still receives null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(retBt, 0, retBt.length);
            if (bitmap!=null && handlerListener!=null) {
              //通过外部接口处理bitmap，如加边框等
              bitmap = handlerListener.onImageHandle(bitmap);
            }
            saveBitmapToSdcard(url, path, bitmap, retBt, isSaveToCache);
            mHandler.post(new LoadImageRunable(url, bitmap, loaderListener));
          } catch (Error e) {
            e.printStackTrace();
          }
          
        }
        
        @Override
        public void onException(THttpRequest request, int code)
        {
          // The failure code is not passed on; the listener receives a null bitmap instead.
          mHandler.post(new LoadImageRunable(url, null, loaderListener));
        }
      });
      // Reads the whole entity into memory and wraps it as a byte response, the form onFinish
      // expects.
      request.setOperator(new IHttpOperator() {
        
        @Override
        public IResponse operateHttpResponse(THttpRequest request, HttpResponse httpResponse)
            throws IllegalStateException, IOException
        {
          HttpEntity entity = httpResponse.getEntity();
          byte[] result = EntityUtils.toByteArray(entity);
          return new BasicResponse(BasicResponse.RESPONSE_TYPE_BYTES, result);
        }
      });
      // The adapter is built once, with the context of the first caller that reaches this point.
      if (mHttpAdapter==null) {
        mHttpAdapter = new HttpAdapter(context);
      }
      mHttpAdapter.addTask(request);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * 取得bitmap
   * 
   * @param context 执行上下文
   * @param url url
   * @param path sdcard路径
   * @param isSaveToCache 是否存入内存
   * @param isOnlyLoadMemory 是否仅取内存的图片
   * @param loaderListener 网络图片加载完回调接口
   * @param handlerListener 图片加载完，可通过该回调修改bitmap，再返回当前接口
   * @return
   */
  public Bitmap loadImageBitmap(
    final Context context, 
    final String url, 
    final String path, 
    //是否存入内存
    final boolean isSaveToCache,
    boolean isOnlyLoadMemory,
    final OnImageLoaderListener loaderListener,
    final OnImageHandlerListener handlerListener
  )
  {
    //1.先从内存取出数据
    Bitmap bitmap = loadBitmapFromMemory(url);
    
    // A memory hit returns synchronously with no callback. Otherwise this returns null and the
    // result arrives later through loaderListener, unless isOnlyLoadMemory stops the lookup at
    // memory.
    if (bitmap==null && (!isOnlyLoadMemory)) {
      //2.从SD卡取出数据
      execThread(new Runnable() {
        
        @Override
        public void run()
        {
          try {
            // On a pool thread the file is tried first, and the download starts only when it
            // yields nothing; a file result is posted without going through handlerListener.
            Bitmap bitmap = loadBitmapFromSdcard(url, path, isSaveToCache);
            if (bitmap==null) {
              //3.从网络下载
              loadBitmapFromNet(context, url, path, isSaveToCache, loaderListener, handlerListener);
            } else {
              mHandler.post(new LoadImageRunable(url, bitmap, loaderListener));
            }
          } catch (OutOfMemoryError e) {e.printStackTrace();}
        }
      });
    }
    return bitmap;
  }
  
  /**
   * 从内存或SD卡读取图片
   * @param url
   * @param path
   * @return
   */
  public Bitmap loadImageBitmap(String url, String path) {
      // Synchronous: checks memory, then the file at path, caching what it reads, and never uses
      // the network.
      return loadImageBitmap(url, path, null);
  }
  /**
   * <p>取得图片，该图片不会经过网络下载</p>
   * 
   * @param url 网络地址或加载key
   * @param path 图片地址
   * @param loadImageListener 回调接口，用于处理本地图片
   * @return
   */
  public Bitmap loadImageBitmap(String url, String path, final OnLoadImageListener loadImageListener) {
      //1.先从内存取出数据
      Bitmap bitmap = loadBitmapFromMemory(url);
      
      if (bitmap==null) {
          if (loadImageListener!=null) {
              try
              {
                  // A custom loader replaces the file decode. Any Throwable it throws is logged
                  // and leaves bitmap null, which saveBitmapToMemory then ignores.
                  bitmap = loadImageListener.handle(path);
              } catch (Throwable e)
              {
                  e.printStackTrace();
              }
              saveBitmapToMemory(url, bitmap);
          } else {
              // Runs on the calling thread and may throw OutOfMemoryError from
              // loadBitmapFromSdcard.
              bitmap = loadBitmapFromSdcard(url, path, true);
          }
      }
      
      return bitmap;
  }
  
  /**
   * 异步取得图片，先从内存读取，否则在线程中通过回调或SD卡加载
   * @param url
   * @param path
   * @return
   */
  public Bitmap loadImageBitmap(
      final String url, 
      final String path, 
      //是否仅取内存的图片
      boolean isOnlyLoadMemory,
      final OnImageLoaderListener loaderListener, 
      final OnLoadImageListener onLoadImageListener
  )
  {
      //1.先从内存取出数据
      Bitmap bitmap = loadBitmapFromMemory(url);
      
      // The background step uses only onLoadImageListener or the file; it never downloads.
      if (bitmap==null && (!isOnlyLoadMemory)) {
          execThread(new Runnable() {
          
          @Override
          public void run()
          {
              Bitmap bitmap = null;
              if (onLoadImageListener!=null) {
                  //2.通过外接适配器填充图片
                  try
                  {
                      bitmap = onLoadImageListener.handle(path);
                      // Only OutOfMemoryError is caught here; other exceptions from the loader
                      // leave run.
                      saveBitmapToMemory(url, bitmap);
                  } catch (OutOfMemoryError e)
                  {
                      e.printStackTrace();
                  }
              } else {
                  //2.从SD卡取出数据
                  bitmap = loadBitmapFromSdcard(url, path, true);
              }
              
              // Unlike the network path, a miss here posts no callback at all.
              if (bitmap!=null) {
                  mHandler.post(new ImageLoaderManager.LoadImageRunable(url, bitmap, loaderListener));
              }
          }
        });
      }
      return bitmap;
  }
  /**
   * 取得url的hash作为key值
   * 
   * @param url
   * @return
   */
  private String getKey(String url) {
    // The key is url.hashCode() as text; for example, "a" becomes "97". Distinct URLs with equal
    // hash codes share one entry.
    return String.valueOf(url.hashCode());
  }
  
  /**
   * Called on mHandler's thread with the loaded bitmap, or with null when the download failed or
   * its body did not decode.
   */
  public interface OnImageLoaderListener {
    /**
     * 加载完回调
     * 
     * @param bitmap
     * @param url
     */
    public void onLoadFinish(Bitmap bitmap, String url);
  }
  
  /**
   * Called on the network callback's thread before saving, so the bitmap it returns is what gets
   * cached and, unless it is a nine-patch, written as PNG.
   */
  public interface OnImageHandlerListener {
    /**
     * bitmap加载完回调，用于格式化bitmap
     * 
     * @param bitmap 需要格式化的bitmap
     * @return 返回修改后的图片
     */
    public Bitmap onImageHandle(Bitmap bitmap);
  }
  /**
   * <p>默认图片处理方案</p>
   *
   */
  public interface OnLoadImageListener {
      /**
       * <p>加载图片，非网络加载</p>
       *
       * @param path 文件路径
       * @return 返回bitmap
       */
      public Bitmap handle(String path);
  }
}
