/*
 * Checks that a value can be used as a function of a given arity before it is cast. a returns the
 * object unchanged when it is null or a function of matching arity. In any other case b builds and
 * throws a ClassCastException naming the actual class and the target function type.
 */
package x3;

import w3.w_2;

public class v_2 {
    public static Object a(Object obj, int arity) {
        // The object must be an m3.a_2. Its arity comes from g_2.getArity() when it is a g_2;
        // otherwise it comes from the first w3 type in the chain it implements, mapping to 0
        // through 22, and anything else gives -1, which never matches. Example: a w3.p_2 checked
        // for arity 2 passes, but fails for 3.
        boolean matches = true;
        // Non-null values must be functions taking exactly the requested number of parameters
        if (obj != null && (!(obj instanceof m3.a_2) || (obj instanceof g_2 ? ((g_2) obj).getArity()
                : obj instanceof w3.a_2 ? 0
                : obj instanceof w3.l_2 ? 1
                : obj instanceof w3.p_2 ? 2
                : obj instanceof w3.q_2 ? 3
                : obj instanceof w3.r_2 ? 4
                : obj instanceof w3.s_2 ? 5
                : obj instanceof w3.t_2 ? 6
                : obj instanceof w3.u_2 ? 7
                : obj instanceof w3.v_2 ? 8
                : obj instanceof w_2 ? 9
                : obj instanceof w3.b_2 ? 10
                : obj instanceof w3.c_2 ? 11
                : obj instanceof w3.d_2 ? 12
                : obj instanceof w3.e_2 ? 13
                : obj instanceof w3.f_2 ? 14
                : obj instanceof w3.g_2 ? 15
                : obj instanceof w3.h_2 ? 16
                : obj instanceof w3.i_2 ? 17
                : obj instanceof w3.j_2 ? 18
                : obj instanceof w3.k_2 ? 19
                : obj instanceof w3.m_2 ? 20 : obj instanceof w3.n_2 ? 21 : obj instanceof w3.o_2 ? 22 : -1) != arity)) {
            matches = false;
        }
        if (!matches) {
            // The target name is the literal prefix plus the arity; for example, arity 2 gives
            // kotlin.jvm.functions.Function2.
            b(obj, "kotlin.jvm.functions.Function" + arity);
        }
        return obj;
    }

    public static void b(Object obj, String targetType) {
        // A null value is reported as the text null; a never calls b with null, but other callers
        // may.
        String name = obj == null ? "null" : obj.getClass().getName();
        ClassCastException classCastException = new ClassCastException(android.support.v4.media.f_2.a(name, " cannot be cast to ", targetType));
        t1.d_2.k(classCastException, v_2.class.getName());
        throw classCastException;
    }
}
