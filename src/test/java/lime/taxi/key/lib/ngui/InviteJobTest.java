package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.id14.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Drawer → invite friends; share opens the chooser with the config's text and the user's code; a tap on the code copies it. */
@RunWith(AppTestRunner.class)
public class InviteJobTest {
    @Test
    public void shareAndCopyTheInviteCode() {
        Activity main = Journeys.onMainScreen("9114000003");
        main.findViewById(R.id.liBonusInviteFriends).performClick();
        AppDriver.settle(300);
        // The drawer item starts another activity, and the assertion pins that it is the invite
        // screen rather than some other follower.
        Activity invite = AppDriver.follow(main);
        assertTrue(invite instanceof frmInviteFriends);
        Journeys.shows(invite, "R000003");
        Journeys.shows(invite, "100 бонусов за каждого друга");

        invite.findViewById(R.id.btnInvite).performClick();
        AppDriver.settle(300);
        // The invite button starts a chooser, not the send intent itself, so the send intent has
        // to be unwrapped from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Приглашение", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The exact string pins the whole shared text, with the user's code put in each place the
        // config's text asks for it, so any change to that text fails here.
        assertEquals("Мой код R000003. Код: R000003, R000003, R000003", share.getStringExtra(Intent.EXTRA_TEXT));

        Journeys.tap(invite, "R000003");
        Journeys.shows(invite, "Промокод R000003 скопирован");
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only containment is checked here because, with an invite text present, the clip may hold
        // more than the code; the second test asserts plain equality.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("R000003"));
    }

    /** A config without the invite text: a tap on the code copies the code alone. */
    @Test
    public void withoutInviteTextATapCopiesTheCode() throws Exception {
        ObjectNode ref = (ObjectNode) OrderingSteps.serverData().get("districts").get(0).get("config").get("bonusInfoRef");
        // remove returns the removed node, and it is kept so the finally block can put back the
        // same value.
        JsonNode body = ref.remove("refBonusInviteInfoBody");
        try {
            Activity main = Journeys.onMainScreen("9114000013");
            main.findViewById(R.id.liBonusInviteFriends).performClick();
            AppDriver.settle(300);
            Activity invite = AppDriver.follow(main);
            Journeys.tap(invite, "R000013");
            Journeys.shows(invite, "Промокод R000013 скопирован");
            ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("R000013", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            ref.set("refBonusInviteInfoBody", body);
        }
    }
}
