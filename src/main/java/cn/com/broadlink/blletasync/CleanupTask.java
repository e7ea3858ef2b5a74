package cn.com.broadlink.blletasync;

import java.util.TimerTask;

/**
 * A {@link TimerTask} that removes devices not seen for a while and can be scheduled.
 */
final class CleanupTask extends TimerTask {

    final DeviceManager2 manager;

    CleanupTask(DeviceManager2 manager) {
        super();
        this.manager = manager;
    }

    /**
     * Meant to be scheduled periodically so the device map drops entries unseen for 15 s.
     */
    @Override
    public final void run() {
        manager.removeStaleDevices();
    }

}
