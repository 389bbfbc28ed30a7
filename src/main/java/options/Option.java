/*
 * Names a typed setting by a non-empty string key, with a default value and a CacheKeyUpdater that
 * decides how the option's value feeds a MessageDigest. Options uses instances as map keys and
 * fills keyBytes lazily.
 */
package options;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.util.Objects;

public final class Option<T> {

    /**
     * Adds nothing to the digest, so options made by of() never change a disk cache key.
     */
    public static final CacheKeyUpdater<Object> NO_OP_UPDATER = new CacheKeyUpdater<Object>() {
        @Override
        public void update(
                @NonNull byte[] keyBytes,
                @NonNull Object value,
                @NonNull MessageDigest messageDigest) {
            // Do nothing.
        }
    };
    public final T defaultValue;
    public final CacheKeyUpdater<T> updater;
    /**
     * The encoded bytes of key, written on first use by Options.updateDiskCacheKey and reused
     * after that.
     */
    public volatile byte[] keyBytes;
    public final String key;

    public Option(
            @NonNull String key,
            @Nullable T defaultValue,
            @NonNull CacheKeyUpdater<T> updater) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.key = key;
        this.defaultValue = defaultValue;
        this.updater = Objects.requireNonNull(updater, "Argument must not be null");
    }

    @NonNull
    public static <T> Option<T> of(@NonNull String key, @NonNull T defaultValue) {

        return new Option<>(key, defaultValue, (CacheKeyUpdater<T>) NO_OP_UPDATER);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only key, so two options with the same key but different defaults
        // or updaters count as one entry in Options.
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }

    public interface CacheKeyUpdater<T> {


        void update(
                @NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
    }
}
