package me.elrania.app.im.headimg;

public class FacebookHeadImageFetcher {
}
