/*
 * A size-bounded map that evicts the least recently accessed entries once the total size exceeds
 * maxSize. getSize counts one per entry and entryRemoved does nothing unless a subclass overrides
 * them.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<T, Y> {
  /**
   * Access order, set by the third argument, moves an entry to the end on get and put, so
   * iteration starts at the eldest entry.
   */
  public final Map<T, Y> map = new LinkedHashMap<>(100, 0.75f, true);
  public long maxSize;
  public long size;

  public LruCache(long size) {
    this.maxSize = size;
  }

  @Nullable
  public synchronized Y get(@NonNull T key) {
    return map.get(key);
  }

  @Nullable
  public synchronized Y put(@NonNull T key, @Nullable Y item) {
    long itemSize = getSize(item);
    // An item as large as the whole limit is never stored; with maxSize 1, every put is rejected
    // this way.
    if (itemSize >= maxSize) {
      entryRemoved(key, item);
      return null;
    }
    if (item != null) size += itemSize;

    final Y result = map.put(key, item);
    if (result != null) {
      size -= getSize(result);
      if (!result.equals(item)) {
        entryRemoved(key, result);
      }
    }
    trimToSize(maxSize);
    return result;
  }

  public synchronized void trimToSize(long size) {
    // Example: with maxSize 3, putting a fourth key makes size 4, so the eldest entry is removed
    // and size returns to 3.
    while (this.size > size) {
      Iterator<Map.Entry<T, Y>> iterator = map.entrySet().iterator();
      Map.Entry<T, Y> last = iterator.next();
      Y toRemove = last.getValue();
      this.size -= getSize(toRemove);
      T key = last.getKey();
      iterator.remove();
      entryRemoved(key, toRemove);
    }
  }

  public int getSize(@Nullable Y item) {
    return 1;
  }

  public void entryRemoved(@NonNull T key, @Nullable Y oldValue) {}
}
