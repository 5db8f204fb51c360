package app.galrivan;

public class GalriVanHandler {
}
