/*
 * Marks a decoder that makeHttpCall notifies directly when a request fails to start.
 */
package app.http.restcall;

public interface RestCallCallback {
    void onResponseReady();
}
