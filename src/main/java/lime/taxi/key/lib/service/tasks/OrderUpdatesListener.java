package lime.taxi.key.lib.service.tasks;

import lime.taxi.key.lib.service.ClientService;

/**
 * Refreshes the stored card list for the order screen's payment sheet.
 */
public class OrderUpdatesListener implements Runnable {
    @Override
    public void run() {
        ClientService.getInstance().readCardBindList();
    }
}
