package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamReqFeedbackData;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Drawer → feedback → a finished trip → a theme; an empty message is refused, a message is sent and shows in the thread. */
@RunWith(AppTestRunner.class)
public class FeedbackJobTest {
    @Test
    public void messageAboutATripIsSentAndShown() throws Exception {
        Activity main = Journeys.onMainScreen("9114000001");
        String refId = FinishedTrips.finishedTrip();
        main.findViewById(R.id.liFeedback).performClick();
        Journeys.shows(main, "Тверская улица, 1 → Ленинский проспект, 30");
        // the user leaves the app while the trip's thread loads, and comes back
        View trip = AppDriver.withText(main.getWindow().getDecorView(), "Тверская улица, 1 → Ленинский проспект, 30");
        // Climbs from the trip's text to its nearest clickable ancestor, which takes the tap.
        while (!trip.isClickable()) {
            trip = (View) trip.getParent();
        }
        trip.performClick();
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Takes the activity through pause, stop and state saving, and waits 1.5 s so the thread
        // can load while the activity is stopped.
        android.callActivityOnPause(main);
        android.callActivityOnStop(main);
        android.callActivityOnSaveInstanceState(main, new Bundle());
        AppDriver.settle(1500);
        // The activity is then restarted in platform order, and the thread's themes must still
        // appear.
        android.callActivityOnRestart(main);
        android.callActivityOnStart(main);
        android.callActivityOnResume(main);
        Journeys.shows(main, "Поездка");
        Journeys.tapRow(main, "Поездка");
        Journeys.shows(main, "Опишите, что случилось");

        Journeys.tap(main, "Отправить");
        Journeys.shows(main, "Введите текст сообщения");
        assertEquals(0, messagesOnServer(refId));

        ((EditText) main.findViewById(R.id.edtMessage)).setText("Забыл зонт в машине");
        Journeys.tap(main, "Отправить");
        Journeys.shows(main, "Поездка: Забыл зонт в машине");
        Journeys.shows(main, "Ответить");
        assertEquals(2, messagesOnServer(refId));
    }

    private static int messagesOnServer(String refId) {
        ParamReqFeedbackData request = new ParamReqFeedbackData();
        request.setAuthrec(ClientService.getInstance().getSettings().getAuthRec());
        request.setRefid(refId);
        return StandInApplication.server().state.getFeedbackData(request).getMessages().size();
    }
}
