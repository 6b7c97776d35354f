package lime.taxi.key.lib.service.background;

import java.util.List;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;

/**
 * Re-reads the card list after a card was added. bindingId keeps the cards known before, so the
 * caller can find the new one in cards (null on an error).
 */
public class CardBindListTask implements Runnable {
    public List<CardBindInfo> bindingId;
    public List<CardBindInfo> cards;

    @Override
    public void run() {
        bindingId = ClientService.getInstance().getSettings().getListCardBinds();
        cards = ClientService.getInstance().readCardBindList();
    }
}
