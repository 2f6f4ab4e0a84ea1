package server;

/**
 * Depot transfer, stock taking, add refrigerant, repackage.
 */
final class DepotHandlers {

    private DepotHandlers() {
    }

    static void register(Router r, State s) {
    }
}
