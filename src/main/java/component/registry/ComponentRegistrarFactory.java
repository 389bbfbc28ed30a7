/*
 * A Firebase ComponentFactory with three shared instances. The int given at construction decides,
 * in create, which registrar's factory method receives the component container.
 */
package component.registry;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

public final class ComponentRegistrarFactory implements ComponentFactory {
    public static final ComponentRegistrarFactory TRANSPORT_REGISTRAR;
    public static final ComponentRegistrarFactory PERF_REGISTRAR;
    public static final ComponentRegistrarFactory REMOTE_CONFIG_REGISTRAR;
    /**
     * A value of 0 selects the transport registrar and 1 selects performance. Every other value, 2
     * included, falls to remote config.
     */
    public final int switching_field;
    static {
        TRANSPORT_REGISTRAR = new ComponentRegistrarFactory(0);
        PERF_REGISTRAR = new ComponentRegistrarFactory(1);
        REMOTE_CONFIG_REGISTRAR = new ComponentRegistrarFactory(2);
    }

    /**
     * The constructor is public, so other values are possible; create's default case sends them to
     * remote config.
     */
    public ComponentRegistrarFactory(int n) {
        this.switching_field = n;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        switch (this.switching_field) {
            case 0: {
                return TransportRegistrar.a(componentContainer);
            }
            case 1: {
                return FirebasePerfRegistrar.a(componentContainer);
            }
            default: {
                return RemoteConfigRegistrar.a(componentContainer);
            }
        }
    }
}
