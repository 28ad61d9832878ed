package com.zenlerex;

import android.app.Dialog;
import android.widget.TextView;

import com.zenlerex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here: Robolectric is its host. It loads the stand-in services from the sample
 * data (or the file named by -Ddata=...), opens the app as the launcher would (or the link given by
 * -Dlink=...), and prints what the screen shows. Run: mvn test -Dtest=Launcher (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Launcher {

    @Test
    public void start() {
        Host.reset(System.getProperty("data", Host.SAMPLE_DATA));
        MainActivity activity = Host.launch(System.getProperty("link")).get();

        System.out.println("==== " + activity.getSupportActionBar().getTitle() + " ====");
        for (String text : Host.texts(activity.findViewById(R.id.fragment_container))) {
            System.out.println(text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("---- dialog: " + message.getText());
        }
    }
}
