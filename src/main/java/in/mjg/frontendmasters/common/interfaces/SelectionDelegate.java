/*
 * Receives a selection event with its details, with or without a type tag.
 */
package in.mjg.frontendmasters.common.interfaces;

public interface SelectionDelegate {
    void selected(String event, Object details);
    void selected(String event, String type, Object details);
}
