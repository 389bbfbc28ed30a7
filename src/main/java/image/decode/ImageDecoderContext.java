/*
 * Holds in final fields what image decoding needs: header parsers, a bitmap pool, a byte-array
 * pool and a content resolver, plus a shared default DecoderFactory.
 */
package image.decode;

import android.content.ContentResolver;

import com.bumptech.glide.load.ImageHeaderParser;

import java.util.List;

import pool.ArrayBufferPool;

public class ImageDecoderContext {

  public static final DecoderFactory DEFAULT_FACTORY = new DecoderFactory();
  public final DecoderPool bitmapPool;
  public final ArrayBufferPool arrayPool;
  public final ContentResolver contentResolver;
  public final List<ImageHeaderParser> headerParsers;

  /**
   * The parameters come in a different order from the fields. The header parsers come first, and
   * byteArrayPool is stored as arrayPool.
   */
  public ImageDecoderContext(
      List<ImageHeaderParser> headerParsers,
      DecoderPool bitmapPool,
      ArrayBufferPool byteArrayPool,
      ContentResolver contentResolver) {
    this.bitmapPool = bitmapPool;
    this.arrayPool = byteArrayPool;
    this.contentResolver = contentResolver;
    this.headerParsers = headerParsers;
  }

}
