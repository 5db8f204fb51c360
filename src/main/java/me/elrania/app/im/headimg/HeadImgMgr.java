package me.elrania.app.im.headimg;

public class HeadImgMgr {
    private static final HeadImgMgr INSTANCE = new HeadImgMgr();

    public static HeadImgMgr getInstance() {
        return INSTANCE;
    }
}
