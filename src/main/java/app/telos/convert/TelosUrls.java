package app.telos.convert;

public class TelosUrls {
}
