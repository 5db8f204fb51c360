package me.elrania.app.im.view;

import android.widget.ImageView;

public class RecyclingImageView extends ImageView {
}
