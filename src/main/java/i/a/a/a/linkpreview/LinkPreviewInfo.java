package i.a.a.a.linkpreview;

public class LinkPreviewInfo {
}
