package app.core;

import e.f.a.k_2;

import java.util.List;

public class ChooserPermissionListener implements k_2 {

    public final ChooserCallback callback;

    public ChooserPermissionListener(ChooserCallback callback) {
        this.callback = callback;
    }

    @Override
    public void b(List<String> permissions, boolean all) {
        // When any requested permission is denied, nothing happens and no message is shown.
        if (!all) return;
        callback.manager.takePhoto(callback.activity);
    }

}
