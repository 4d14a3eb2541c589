/*
 * Tells a listener, per named operation, when a request starts, when it resolves and when its data
 * updates.
 */
package in.mjg.frontendmasters.common.interfaces;

public interface ScreenDataSourceDelegate {
    void didResolveRequest(String operation);
    void didStartRequest(String operation);
    void didUpdateData(String operation);
}
