/*
 * Floating dialog view holding a title, body text, a close image and a main button, filled from
 * constructor arguments. Its constructor also publishes the inflated layout's width and height in
 * static fields that BigWindowManager reads to size and centre the window.
 */
package app.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;

/**
 * 类  名: BigWindowView.
 *
 */
public class BigWindowView extends LinearLayout {

    public TextView title;

    public TextView text;

    public ImageView closeImage;

    public Button mainButton;

    /**
     * Static, so the most recently built instance sets it for all.
     */
    public static int windowWidth;

    public static int windowHeight;

    /**
     * @param context
     * @param title
     * @param text
     * @param buttonText
     */
    public BigWindowView(Context context, String title, String text, String buttonText) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes2.float_window_big, this);
        View view = findViewById(IdRes.big_window_layout);
        // Read from the layout's declared parameters rather than from measurement, since nothing
        // has been laid out yet.
        windowWidth = view.getLayoutParams().width;
        windowHeight = view.getLayoutParams().height;
        this.title = (TextView) findViewById(IdRes.dialog_title);
        this.text = (TextView) findViewById(IdRes.dialog_text);
        closeImage = (ImageView) findViewById(IdRes.btn_close);
        mainButton = (Button)findViewById(IdRes.btn_bottom);
        // A null or empty title hides the title view with GONE, so it takes no space.
        if (title == null || "".equals(title)){
            this.title.setText("");
            this.title.setVisibility(View.GONE);
        } else {
            this.title.setText(title);
        }
        this.text.setText(text);
        mainButton.setText(buttonText);
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing goes through the manager so its static field is cleared along with the
                // view's removal.
                BigWindowManager.removeBigWindow(context);
            }
        });
    }

    /**
     * @param onClickListener
     */
    public void setMainBtnOnClickListener(OnClickListener onClickListener) {
        mainButton.setOnClickListener(onClickListener);
    }
}
