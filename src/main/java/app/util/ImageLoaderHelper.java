package app.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import me.elrania.app.im.manager.DTApplication;

public class ImageLoaderHelper {
    public static synchronized void display(String uri, ImageView imageView) {
        initImageLoader();
        e.l.a.b.d_2.h().c(uri, imageView);
    }

    public static synchronized void initImageLoader() {
        if (!e.l.a.b.d_2.h().k()) {
            e.l.a.b.e_2.b config = new e.l.a.b.e_2.b(DTApplication.getInstance());
            config.y(4);
            config.u();
            config.x(QueueProcessingType.LIFO);
            config.w(2 * 1024 * 1024);

            e.l.a.b.e_2 conf = config.t();
            e.l.a.b.d_2.h().j(conf);
        }
    }
}
