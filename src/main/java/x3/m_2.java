/*
 * Adds no behaviour to o_2; each constructor forwards its arguments unchanged.
 */
package x3;

public abstract class m_2 extends o_2 {
    public m_2() {
    }

    public m_2(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    public m_2(Object receiver) {
        super(receiver);
    }
}
