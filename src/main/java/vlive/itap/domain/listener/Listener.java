/*
 * Async request callback: show and hide loading, then a result or a failure code.
 */
package vlive.itap.domain.listener;

public interface Listener<T> {
    void onSuccess(T result);
    void onFailure(int code,Throwable throwable);
    void showLoading();
    void hideLoading();
}
