package standin;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.raltalix.meditation.sounds.R;
import com.raltalix.meditation.sounds.Splash_Activity;
import com.raltalix.meditation.sounds.Utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): does the host's part only. It starts the API stand-in, points the app's
 * settings at it, launches the launcher activity under Robolectric and prints what the screen
 * shows. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ApiServer server = ApiServer.start(0);
        try {
            Utils.host = server.url();
            Utils.URI = Utils.host + "/api/";
            Utils.URINAME = Utils.URI + "meditation/getName?mp3_name=";
            Robolectric.buildActivity(Splash_Activity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("Splash_Activity shows:");
            for (int id : new int[]{R.id.txtTitle, R.id.txtDesc1, R.id.txtDesc2, R.id.txtDesc3, R.id.radioPersonalized, R.id.radioNonPersonalized, R.id.btnCancel, R.id.btnOk}) {
                System.out.println("  " + ((TextView) dialog.findViewById(id)).getText());
            }
        } finally {
            server.stop();
        }
    }
}
