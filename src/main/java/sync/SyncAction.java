package sync;

/**
 * What a SyncCloudWorker run is asked to do. The ordinal travels in the work's input Data.
 */
public enum SyncAction {
    ACTION_START_SYNC,
    ACTION_START_PUSH,
    ACTION_STOP_SYNC,
    ACTION_SERVER_MESSAGE,
    ACTION_DEBUG_MESSAGE
}
