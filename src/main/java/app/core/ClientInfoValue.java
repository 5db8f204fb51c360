package app.core;

public class ClientInfoValue {
}
