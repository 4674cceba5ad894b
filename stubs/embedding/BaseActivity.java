// Stand-in for the Flutter embedding's activity (the Flutter engine is not served): a lifecycle
// owning activity that owns the engine's messenger and, when created, hands it to
// configureChannels, where the app registers its method channels. It draws no Flutter screen.
package embedding;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import app.ads.ChannelMessenger;

public class BaseActivity extends ComponentActivity {
    private ChannelMessenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new ChannelMessenger();
        configureChannels(messenger);
    }

    public void configureChannels(ChannelMessenger messenger) {
    }

    public final ChannelMessenger getMessenger() {
        return messenger;
    }
}
