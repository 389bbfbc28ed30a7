/*
 * Base for property references that compare, hash and print themselves by owner, name and
 * signature. isConst and isLateinit are answered by the reflected c4.h_2.
 */
package x3;

public abstract class o_2 extends b_2 implements c4.h_2 {
    public o_2() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof o_2) {
            o_2 other = (o_2) obj;
            // Two references of this family are equal when owner, name and signature match and
            // their bound receivers compare equal through t1.d_2.a. Any other c4.h_2 is compared
            // against the computed reflected object.
            return getOwner().equals(other.getOwner()) && getName().equals(other.getName()) && getSignature().equals(other.getSignature()) && t1.d_2.a(getBoundReceiver(), other.getBoundReceiver());
        }
        if (obj instanceof c4.h_2) {
            return obj.equals(compute());
        }
        return false;
    }

    @Override
    public c4.h_2 getReflected() {
        return (c4.h_2) super.getReflected();
    }

    @Override
    public int hashCode() {
        // Equals ((owner * 31 + name) * 31) + signature. The receiver is left out, so references
        // that differ only by receiver share a hash, which stays consistent with equals.
        return getSignature().hashCode() + ((getName().hashCode() + (getOwner().hashCode() * 31)) * 31);
    }

    @Override
    public boolean isConst() {
        return getReflected().isConst();
    }

    @Override
    public boolean isLateinit() {
        return getReflected().isLateinit();
    }

    @Override
    public String toString() {
        c4.b_2 reflected = compute();
        // When compute() yields a different object, that object's text is used. Otherwise a fixed
        // fallback naming the property is built.
        if (reflected != this) {
            return reflected.toString();
        }
        return android.support.v4.media.e_2.a("property ").append(getName())
                .append(" (Kotlin reflection is not available)").toString();
    }

    public o_2(Object receiver, Class owner, String name, String signature, int flags) {
        // Only the lowest bit of flags is kept and passed up as a boolean; for example, flags 3
        // gives true and flags 2 gives false.
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }

    public o_2(Object receiver) {
        super(receiver);
    }
}
