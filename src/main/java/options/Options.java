/*
 * A map from Option to value that acts as a Glide Key. get falls back to each option's default,
 * and putAll merges in another set. Equality, hash and the disk cache key all come from the stored
 * entries.
 */
package options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
    public final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Entries are visited in map order, and each option's updater decides what its key bytes
        // and value add to the digest.
        for (int i = 0; i < values.size(); i++) {
            Option<?> key = values.keyAt(i);
            Object value = values.valueAt(i);
            Option.CacheKeyUpdater<Object> keyUpdater = (Option.CacheKeyUpdater<Object>) key.updater;
            byte[] keyBytes;
            if (key.keyBytes == null) {
                // The key text is encoded with Key's CHARSET once per Option and cached on it.
                key.keyBytes = key.key.getBytes(CHARSET);
            }
            keyBytes = key.keyBytes;

            keyUpdater.update(keyBytes, value, messageDigest);
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(@NonNull Option<T> option) {
        // containsKey separates an explicitly stored null from a missing option, so a stored null
        // is returned instead of the default.
        return values.containsKey(option) ? (T) values.get(option) : option.defaultValue;
    }

    public void putAll(@NonNull Options other) {
        // Entries from other replace any entries here that have the same option key.
        values.putAll((androidx.collection.SimpleArrayMap<Option<?>, Object>) other.values);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
