package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.ClientService;

/**
 * Refreshes the stored card list; the payment screen redraws its card when this ends.
 */
public class BackgroundTask implements Runnable {
    @Override
    public void run() {
        ClientService.getInstance().readCardBindList();
    }
}
