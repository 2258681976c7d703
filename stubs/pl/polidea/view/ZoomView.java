package pl.polidea.view;

/**
 * Stand-in for the ZoomView library, which no package registry serves. WorkQueueActivity only
 * declares a field of this type, so it needs no members.
 */
public class ZoomView {
}
