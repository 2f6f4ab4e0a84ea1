package server;

/**
 * Offline load and unload: the offline dispatch plans and the batch upload.
 */
final class OfflineHandlers {

    private OfflineHandlers() {
    }

    static void register(Router r, State s) {
    }
}
