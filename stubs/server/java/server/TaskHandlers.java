package server;

/**
 * Task jobs: unload task, load task, tray move in and out.
 */
final class TaskHandlers {

    private TaskHandlers() {
    }

    static void register(Router r, State s) {
    }
}
