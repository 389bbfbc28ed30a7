/*
 * Base for a property reference that has both a getter and a setter. computeReflected returns this
 * object itself. getDelegate, getGetter and getSetter ask the reflected object, cast to c4.g_2.
 * invoke returns get().
 */
package x3;

import java.util.Objects;

public abstract class k_2 extends m_2 implements c4.g_2 {
    public k_2() {
    }

    @Override
    public c4.b_2 computeReflected() {
        // Only requires that t_2's factory was initialised; it builds nothing, so the result is
        // this object.
        Objects.requireNonNull(t_2.a);
        return this;
    }

    @Override
    public Object getDelegate() {
        return ((c4.g_2) getReflected()).getDelegate();
    }

    @Override
    public c4.i_2.a_2 getGetter() {
        return ((c4.g_2) getReflected()).getGetter();
    }

    @Override
    public c4.g_2.a_2 getSetter() {
        return ((c4.g_2) getReflected()).getSetter();
    }

    /**
     * This method and getSetter_2 return the same objects as getGetter and getSetter, typed with
     * the wider c4 return types.
     */
    public c4.h_2.a_2 getGetter_2() {
        return getGetter();
    }

    public c4.f_2 getSetter_2() {
        return getSetter();
    }

    @Override
    public Object invoke() {
        return get();
    }

    public k_2(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    public k_2(Object receiver) {
        super(receiver);
    }
}
