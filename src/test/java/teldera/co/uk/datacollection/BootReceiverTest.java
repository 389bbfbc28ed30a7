package teldera.co.uk.datacollection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teldera.buslondon.library.managers.ServiceStateStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the receivers alone: the app's Application would start the beacon SDK
public class BootReceiverTest {

    @Test
    public void aBootStartsTheDataCollectionWhileItIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ServiceStateStore.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(ServiceStateStore.COLLECTION_ACTIVE, true).commit();

        // the boot, as Android hands it to the receivers the manifest names for it (the SDK's own need the whole app)
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(boot)) {
            if (receiver instanceof BootReceiver) {
                receiver.onReceive(app, boot);
            }
        }

        List<String> started = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(DataCollectionService.class.getName()));
    }
}
