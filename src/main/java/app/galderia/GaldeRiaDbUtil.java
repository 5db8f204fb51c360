package app.galderia;

public class GaldeRiaDbUtil {
}
