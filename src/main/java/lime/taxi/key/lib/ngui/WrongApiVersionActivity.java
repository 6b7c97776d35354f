package lime.taxi.key.lib.ngui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;

/**
 * Shown while the server speaks another protocol version than this app: asks the user to update
 * the app and opens its store page.
 */
public class WrongApiVersionActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frmwrongapiversion);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(findViewById(R.id.btnWrongApiVersionUpdate), new WrongApiVersionClickAction(this));
    }

    public void onActionClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }
}
