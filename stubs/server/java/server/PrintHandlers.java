package server;

/**
 * Label printing: the print rows and the CPCL text rendered from the request, and the print records; the weighing upload.
 */
final class PrintHandlers {

    private PrintHandlers() {
    }

    static void register(Router r, State s) {
    }
}
