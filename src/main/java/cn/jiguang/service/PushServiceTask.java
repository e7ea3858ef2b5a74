package cn.jiguang.service;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.service.PushService;

/**
 * The push service was created: the core is set up and the service connects at once.
 */
final class PushServiceTask implements Runnable {

    private final PushService service;

    PushServiceTask(PushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The first push task, and with it the heartbeat chain, runs only when init succeeds.
        if (JCoreInterface.init(service, false)) {
            new PushTask(service).run();
        }
    }
}
