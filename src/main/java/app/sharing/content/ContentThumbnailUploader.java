package app.sharing.content;

public class ContentThumbnailUploader {
}
