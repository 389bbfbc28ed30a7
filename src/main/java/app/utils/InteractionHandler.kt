package app.utils

import android.os.Handler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InteractionHandler {

    private val tag = InteractionHandler::class.java.simpleName

    private val handler by lazy { Handler() }

    var job: Job? = null

    /**
     * True when no job was ever started, or the last one has completed or been cancelled.
     */
    fun isIdle(): Boolean {
        return job?.isCompleted ?: true || job?.isCancelled ?: true
    }

    fun startInteractionBlock() {
        AppLog.log(tag, "onEvent")
        // Forces the lazy handler to be created.
        handler.toString()
        // Replaces job without cancelling the earlier one. After 300 ms it cancels itself
        // if the field still holds it.
        job = GlobalScope.launch {
            delay(300L)
            AppLog.log(tag, "startInteractionBlock")
            AppLog.d(tag, "interruptCurrentCountdown")
            if (job === coroutineContext[Job] && job?.isActive == true) {
                AppLog.d(tag, "interruptCurrentCountdown cancel")
                job?.cancel()
            }
        }
    }


}
