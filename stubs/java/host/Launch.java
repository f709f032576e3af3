package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;


import com.bradario.ifm.MainActivity;
import com.bradario.ifm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device: Robolectric creates App and the launcher activity, and the main looper
 * runs until the status shows the closing line. Each status text is printed as it is shown. The
 * README's start command runs it against the sample asset server.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws InterruptedException {
        run();
    }

    /**
     * Returns every status text shown, the closing line last.
     */
    public static List<String> run() throws InterruptedException {
        List<String> shown = new ArrayList<>();
        TextWatcher printer = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                shown.add(text.toString());
                System.out.println(text);
            }
        };
        // Watches the status from the end of onCreate, before any state reaches the main looper
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                Launch.class.getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onActivityPostCreated"))
                        ((TextView) ((Activity) args[0]).findViewById(R.id.status)).addTextChangedListener(printer);
                    return null;
                }));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> closing = List.of(activity.getString(R.string.sync_done), activity.getString(R.string.sync_failed));
        while (shown.isEmpty() || !closing.contains(shown.get(shown.size() - 1))) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shown;
    }
}
