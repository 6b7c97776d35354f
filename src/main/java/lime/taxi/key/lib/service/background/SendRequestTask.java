/*
 * Runnable that forwards three strings to ClientService.sendFeedbackMessage and keeps the reply
 * for getResponse(), which returns null until run() has completed.
 */
package lime.taxi.key.lib.service.background;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

public final class SendRequestTask implements Runnable {

    private final String firstArg;
    private final String secondArg;
    private final String thirdArg;
    private ParamRespSucces response;

    public SendRequestTask(String firstArg, String secondArg, String thirdArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    public final ParamRespSucces getResponse() {
        return response;
    }

    @Override
    public void run() {
        // The three arguments are passed on in constructor order.
        response = ClientService.getInstance().sendFeedbackMessage(firstArg, secondArg, thirdArg);
    }
}
