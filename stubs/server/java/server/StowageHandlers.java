package server;

/**
 * Stowage: real-time load and unload, seal and depart, seal check.
 */
final class StowageHandlers {

    private StowageHandlers() {
    }

    static void register(Router r, State s) {
    }
}
