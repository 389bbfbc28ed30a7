// Stand-in for the data-collection SDK's DataCollectionService (that SDK is not in the tree): the
// service its receivers start and stop. Each start records one collection run, with the alarm type
// of the SG_ALARM_TYPE extra (0 when absent), as a line of the pending log that UploadManager sends.
package teldera.co.uk.datacollection;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DataCollectionService extends Service {

    static final String PENDING_LOG = "datacollection-pending.log";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int alarmType = intent != null ? intent.getIntExtra("SG_ALARM_TYPE", 0) : 0;
        try (FileWriter log = new FileWriter(new File(getFilesDir(), PENDING_LOG), true)) {
            log.write(System.currentTimeMillis() + " collection SG_ALARM_TYPE=" + alarmType + "\n");
        } catch (IOException e) {
            Log.e("DataCollectionService", "cannot record the collection run", e);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
