// Stand-in for the data-collection SDK's UploadManager (that SDK and its server are not here):
// upload records what it would send, the pending collection log that DataCollectionService writes,
// by logging it and moving it to the file "datacollection-sent.log"; with nothing pending it sends
// nothing.
package teldera.co.uk.datacollection;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class UploadManager {

    static final String SENT_LOG = "datacollection-sent.log";

    private static final UploadManager instance = new UploadManager();

    public static UploadManager getInstance() {
        return instance;
    }

    public synchronized void upload(Context context) {
        File pending = new File(context.getFilesDir(), DataCollectionService.PENDING_LOG);
        if (!pending.exists()) {
            return;
        }
        try {
            byte[] batch = Files.readAllBytes(pending.toPath());
            Log.i("UploadManager", "would upload:\n" + new String(batch, "UTF-8"));
            Files.write(new File(context.getFilesDir(), SENT_LOG).toPath(), batch,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            Files.delete(pending.toPath());
        } catch (IOException e) {
            Log.e("UploadManager", "cannot record the upload", e);
        }
    }
}
