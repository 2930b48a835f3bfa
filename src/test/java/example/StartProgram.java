package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.torvozo.entrypoint.UnityEntryPointActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program as Android would, with Robolectric as the device and the Unity stand-in as
 * the engine: the launcher activity, then the activity that it opens. Prints what was opened and
 * the messages sent to Unity. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void start() throws Exception {
        // The web screen's portal and API addresses point at this machine.
        System.setProperty("pribelia.portalUrl", "http://127.0.0.1:8080/");
        System.setProperty("pribelia.apiUrl", "http://127.0.0.1:8080/api/");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(UnityEntryPointActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("launcher opened: " + next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> opened = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Robolectric.buildActivity(opened, next).setup();
        System.out.println("started: " + opened.getName());
        for (UnityPlayer.Message m : UnityPlayer.sentMessages) {
            System.out.println("sent to Unity: " + m);
        }
    }
}
