/*
 * A map key made of up to three classes, equal only to another key of exactly this class holding
 * the same classes, where third may be null.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MultiClassKey {
  @SuppressWarnings("WeakerAccess")
  public Class<?> first;
  @SuppressWarnings("WeakerAccess")
  public Class<?> second;
  public Class<?> third;

  public MultiClassKey() { }

  public MultiClassKey(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || MultiClassKey.class != o.getClass()) return false;

    MultiClassKey that = (MultiClassKey) o;

    // first and second must be non-null, since equals and hashCode call methods on them directly.
    if (!first.equals(that.first)) return false;
    if (!second.equals(that.second)) return false;
    if (!java.util.Objects.equals(third, that.third)) return false;
    return true;
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public int hashCode() {
    int result = first.hashCode();
    result = 31 * result + second.hashCode();
    // A null third hashes as 0, which matches equals treating two null thirds as equal.
    result = 31 * result + (third != null ? third.hashCode() : 0);
    return result;
  }

  @NonNull
  @Override
  public String toString() {
    return "MultiClassKey{"
            + "first=" + first
            + ", second=" + second
            + '}';
  }

}
