package server;

/**
 * Tray management: build, sub-waybills, merge, unbind, move stock, stock count, materials.
 */
final class TrayHandlers {

    private TrayHandlers() {
    }

    static void register(Router r, State s) {
    }
}
