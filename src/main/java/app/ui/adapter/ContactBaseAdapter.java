package app.ui.adapter;

public interface ContactBaseAdapter {
}
