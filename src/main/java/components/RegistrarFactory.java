/*
 * A ComponentFactory whose create method dispatches on type to one of three registrar calls. The
 * three shared constants cover types 0, 1 and 2.
 */
package components;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class RegistrarFactory implements ComponentFactory {
    public static final RegistrarFactory ABT_REGISTRAR = new RegistrarFactory(0);
    public static final RegistrarFactory INSTALLATIONS_REGISTRAR = new RegistrarFactory(1);
    public static final RegistrarFactory USER_AGENT_PUBLISHER = new RegistrarFactory(2);
    public final int type;

    public RegistrarFactory(int bool) {
        this.type = bool;
    }

    @Override
    public final Object create(ComponentContainer container) {
        // Types 0 and 1 each have their own case; every other value, including 2, falls to the
        // default branch.
        switch (type) {
            case 0:
                return AbtRegistrar.a(container);
            case 1:
                return FirebaseInstallationsRegistrar.a(container);
            default:
                return DefaultUserAgentPublisher.b(container);
        }
    }
}
