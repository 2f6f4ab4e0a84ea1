package server;

/**
 * Abnormal management: problem report, quality mistake, weight/volume mistake, unknown source, keep storage, waybill audit.
 */
final class AbnormalHandlers {

    private AbnormalHandlers() {
    }

    static void register(Router r, State s) {
    }
}
