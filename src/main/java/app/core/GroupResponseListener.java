package app.core;

public interface GroupResponseListener {
}
