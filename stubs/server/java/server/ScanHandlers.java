package server;

/**
 * Scan management: receive, send, arrive, dispatch, sign, pickup photos, pickup point and the query screens.
 */
final class ScanHandlers {

    private ScanHandlers() {
    }

    static void register(Router r, State s) {
    }
}
