package server;

/**
 * Personal centre and settings: data download, log upload, version upgrade (SettingActivity, DownloadDataActivity, OperatingRecordActivity).
 */
final class SettingHandlers {

    private SettingHandlers() {
    }

    static void register(Router r, State s) {
    }
}
